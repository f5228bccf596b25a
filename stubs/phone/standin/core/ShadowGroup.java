/*
 * Stand-in for the group natives of libSeCom (see Core): the server side of group commands
 * (creating a group, members, admins, title, leaving, determining an admin; changes are taken
 * only from an admin of the group), echoed to the app through IDatabaseWorker as the core does. A group message gets one
 * id per member (first..last); each member's confirmations arrive in turn, and the row's status
 * moves once all members have reached it.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;

@Implements(value = Group.class, isInAndroidSdk = false)
public class ShadowGroup {

    /**
     * The server creates the group with a new code; the core stores it as an invitation it sent:
     * the group (positions: code, title, description, admin flag, picture; the picture path comes
     * in admininformation), its members, the own admin flag and the chosen second admin, each with
     * its system row, and refreshes the screens.
     */
    @Implementation
    protected static boolean SendGroupInvite(String name, String description, String admininformation, IUser[] exUsers, IUser newAdmin) {
        if (Core.db == null || name == null || name.isEmpty() || exUsers.length == 0) return false;
        long id = Core.db.addMuc("g" + Core.randomHex(8), name, description, false, admininformation);
        IMultiChat group = Core.db.getMuc((int) id);
        if (group == null) return false;
        for (IUser user : exUsers) Core.db.addMucMember(group, user);
        Core.db.setMeMucAdmin(group);
        if (newAdmin != null) Core.db.addMucAdmin(group, newAdmin);
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(2, id, 0, true, 1));
        Core.log("created group " + name + ": " + id);
        return true;
    }

    /** The group, when this install is in it and is one of its admins (the server's check); else null. */
    static IGroup asAdmin(long groupID) {
        if (Core.db == null) return null;
        IMultiChat muc = Core.db.getMuc((int) groupID);
        return muc instanceof IGroup && muc.amAdmin() ? (IGroup) muc : null;
    }

    /** An admin's change of the group: made in the database, then the screens refresh. */
    static boolean asAdmin(long groupID, java.util.function.Consumer<IGroup> change) {
        IGroup group = asAdmin(groupID);
        if (group == null) return false;
        change.accept(group);
        return done(group);
    }

    static boolean done(IMultiChat group) {
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(2, group.getId(), 0, true, 1));
        return true;
    }

    @Implementation
    protected static boolean SendGroupAddMember(IUser user, long groupID) {
        return asAdmin(groupID, group -> Core.db.addMucMember(group, user));
    }

    @Implementation
    protected static boolean SendGroupAddAdmin(IUser user, long groupID) {
        return asAdmin(groupID, group -> Core.db.addMucAdmin(group, user));
    }

    @Implementation
    protected static boolean SendGroupRemoveMember(IUser user, long groupID) {
        return asAdmin(groupID, group -> Core.db.removeMucMember(group, user));
    }

    @Implementation
    protected static boolean SendGroupChangeTitel(String titel, long groupID) {
        if (titel == null || titel.trim().isEmpty()) return false;
        return asAdmin(groupID, group -> Core.db.changeMucTitle(null, group, titel));
    }

    @Implementation
    protected static boolean SendGroupChangeDescription(String description, long groupID) {
        return asAdmin(groupID, group -> Core.db.changeMucDescription(null, group, description));
    }

    @Implementation
    protected static boolean SendGroupChangePicture(String bild, long groupID) {
        return asAdmin(groupID, group -> Core.db.changeMucPicture(null, group, bild));
    }

    /**
     * A group without admins: the server determines the member asking as its new admin; its answer
     * arrives a moment later, and the core marks the own admin flag and reports it to the app.
     */
    @Implementation
    protected static boolean SendGroupAdminDetermination(long groupID) {
        IMultiChat muc = Core.db == null ? null : Core.db.getMuc((int) groupID);
        if (!(muc instanceof IGroup) || muc.amAdmin() || Core.db.getMucAdmins(muc).length > 0) return false;
        Core.later(ShadowChat.AT_SERVER, () -> {
            Core.db.setMeMucAdmin(muc);
            done(muc);
            Core.app.youBecameAdmin(muc.getId());
        });
        return true;
    }

    /** The server takes the leave; the core marks the group deleted on this install. */
    @Implementation
    protected static boolean SendGroupLeave(long groupID) {
        if (Core.db == null || Core.db.getMuc((int) groupID) == null) return false;
        Core.db.setMucDeleted((int) groupID);
        Core.log("left group " + groupID);
        return true;
    }

    static boolean send(long mucId, String payload, int contentType) {
        IMultiChat muc = Core.db.getMuc((int) mucId);
        if (muc == null || payload == null) return false;
        IUser[] members = Core.db.getMucMember(muc);
        long id = Core.newMessageIds(Math.max(1, members.length));
        SelfDestruct[] sd = Core.db.getSelfDestruct(true, muc.getId());
        if (Core.db.addMessage(id, Core.now(), muc, null, payload, contentType, false, 0,
                sd != null ? sd : new SelfDestruct[0]) != 1) return false;
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(3, muc.getId(), id, true, 0));
        Core.later(ShadowChat.AT_SERVER, () -> ShadowChat.confirm(null, muc, id, 1));
        for (int i = 0; i < members.length; i++) {
            IUser member = members[i];
            long memberId = id + i;
            Core.later(ShadowChat.DELIVERED, () -> ShadowChat.confirm(member, muc, memberId, 2));
            Core.later(ShadowChat.READ, () -> ShadowChat.confirm(member, muc, memberId, 3));
        }
        return true;
    }

    @Implementation
    protected static boolean SendGroupMessageText(String text, long groupID) {
        return send(groupID, text, 0);
    }

    @Implementation
    protected static boolean SendGroupMessagePic(String fileName, long groupID) {
        return send(groupID, Media.chatPicture(fileName), 16);
    }

    @Implementation
    protected static boolean SendGroupMessageVid(String fileName, long groupID) {
        return send(groupID, fileName, 32);
    }

    @Implementation
    protected static boolean SendGroupMessageAud(String fileName, long groupID) {
        return send(groupID, Media.withSeconds(fileName), 48);
    }

    @Implementation
    protected static boolean SendGroupMessageGps(String text, long groupID) {
        return send(groupID, text, 64);
    }

    @Implementation
    protected static boolean SendGroupMessageVcard(String vcard, String name, long groupID) {
        return send(groupID, vcard == null ? null : Media.vcardFile(vcard), 80);
    }

    @Implementation
    protected static boolean SendGroupMessageFile(String fileName, long groupID) {
        return send(groupID, Media.chatFile(fileName), 96);
    }

    @Implementation
    protected static boolean SendGroupChangeSelfDestruct(long chatID, SelfDestruct[] destruct) {
        Core.db.setSelfDestruct(true, (int) chatID, 0, destruct);
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(2, chatID, 0, true, 2));
        return true;
    }
}
