/*
 * Part of the core stand-in (see Core): what arrives from a group's other members through the
 * server, in a phone script. The group is named by its title (one word, as the `group` step
 * writes it).
 *
 * Script lines: groupmessage <title> <number> <text> (a member's message); groupadmin <title>
 * <number> (an admin makes the member an admin); groupleave <title> <number> (the member leaves).
 */
package standin.core;

import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;

public final class Groups {

    private Groups() {}

    /** The group with that title this install is in (not deleted), or an error. */
    static IMultiChat byTitle(String title) {
        for (int id = 1, misses = 0; misses < 20; id++) {
            IMultiChat muc = Core.db.getMuc(id);
            if (muc == null) {
                misses++;
            } else if (title.equals(muc.getName()) && !muc.isBroadcast()) {
                return muc;
            }
        }
        throw new IllegalArgumentException("no group " + title);
    }

    static IUser member(String number) {
        Accounts.addServerUser(number);
        return Core.db.getUserByNumber(Accounts.normalize(number), false);
    }

    /** A member's text message in the group, stored as received; the screens refresh or notify. */
    public static void message(String arg) {
        String[] a = arg.trim().split("\\s+", 3);
        IMultiChat group = byTitle(a[0]);
        IUser sender = member(a[1]);
        long id = Core.now() * 1000 + Core.random.nextInt(1000);
        SelfDestruct[] sd = Core.db.getSelfDestruct(true, group.getId());
        if (Core.db.addMessage(id, Core.now(), group, sender, a.length > 2 ? a[2] : "", 0, true, 2,
                sd != null ? sd : new SelfDestruct[0]) == 1) {
            Core.notifyManager.refreshActivitiesOrNotify(Core.notifyManager.getNotifyType(0, group.getId(), id, true, 1),
                    0, a.length > 2 ? a[2] : "", group);
        }
    }

    /** An admin of the group makes the member an admin too. */
    public static void admin(String arg) {
        String[] a = arg.trim().split("\\s+");
        IMultiChat group = byTitle(a[0]);
        Core.db.addMucAdmin(group, member(a[1]));
        ShadowGroup.done(group);
    }

    /**
     * The member leaves the group. When an admin left, the core checks the group's admins: with
     * none left it asks this install to have one determined, or, when this install is the only
     * admin, to choose a second one.
     */
    public static void leave(String arg) {
        String[] a = arg.trim().split("\\s+");
        IMultiChat group = byTitle(a[0]);
        IUser user = member(a[1]);
        boolean wasAdmin = isAdmin(group, user);
        Core.db.removeMucMember(group, user);
        ShadowGroup.done(group);
        if (wasAdmin && Core.db.getMucAdmins(group).length == 0) {
            if (group.amAdmin()) {
                Core.app.adminMissingAdminForGroup(group.getId());
            } else {
                Core.app.missingAllAdminsForGroup(group.getId());
            }
        }
    }

    static boolean isAdmin(IMultiChat group, IUser user) {
        for (IUser admin : Core.db.getMucAdmins(group)) {
            if (admin.getId() == user.getId()) return true;
        }
        return false;
    }
}
