/*
 * Holds one broadcast channel's stored values and reports it as always permanent and always
 * administered by the local user. A null description becomes "". The member count is not cached;
 * each call queries the database's MUC table by this channel's id.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.wrapper.cp2psl.IBroadcast;

public class ChatBroadcast extends IBroadcast {
    private final String description;
    private final String code;

    public ChatBroadcast(int id, String code, String name, String description, String avatarFile) {

        this.id = id;
        this.name = name;
        this.description = description == null ? "" : description;
        this.avatarFile = avatarFile;
        this.code = code;
    }

    @Override
    public boolean amAdmin() {
        return true;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIdentifier() {
        return code;
    }

    @Override
    public long getMemberCount() {
        // Queried on every call, so the count follows the database without any refresh.
        return MainActivityClass.getDatabase(null).getMucTable().countMucUsers(id);
    }

    @Override
    public boolean isPermanent() {
        return true;
    }
}
