/*
 * Stand-in for the group natives of libSeCom (see Core): the server side of group commands,
 * echoed to the app through IDatabaseWorker as the core does.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.cp2psl.Group;

@Implements(value = Group.class, isInAndroidSdk = false)
public class ShadowGroup {

    /** The server takes the leave; the core marks the group deleted on this install. */
    @Implementation
    protected static boolean SendGroupLeave(long groupID) {
        if (Core.db == null || Core.db.getMuc((int) groupID) == null) return false;
        Core.db.setMucDeleted((int) groupID);
        Core.log("left group " + groupID);
        return true;
    }
}
