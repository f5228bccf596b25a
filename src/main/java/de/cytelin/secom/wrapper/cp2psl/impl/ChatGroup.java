/*
 * Holds one chat group's stored values, with a null description replaced by "". Its code serves as
 * both group code and identifier. The admin flag is fixed at construction. The member count is
 * read live from the database's MUC table by the group id on every call.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.wrapper.cp2psl.IGroup;

public class ChatGroup extends IGroup {
    private final String description;
    private final String code;
    private final boolean amAdmin;

    public ChatGroup(int id, String code, String name, String description, String avatarFile, boolean amAdmin) {

        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description == null ? "" : description;
        this.avatarFile = avatarFile;
        this.amAdmin = amAdmin;
    }

    @Override
    public boolean amAdmin() {
        return amAdmin;
    }

    @Override
    public String getCode() {
        return code;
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
        return MainActivityClass.getDatabase(null).getMucTable().countMucUsers(id);
    }
}
