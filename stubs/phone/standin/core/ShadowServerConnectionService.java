/*
 * Stand-in for the native connection core of libSeCom (see Core): it keeps the interfaces that
 * init(...) hands over and answers as the core and its server would. Everything here is in
 * process; the "server" is the state in Core.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.basic.ILogger;
import de.cytelin.secom.wrapper.cp2psl.IApplication;
import de.cytelin.secom.wrapper.cp2psl.IDatabaseWorker;
import de.cytelin.secom.wrapper.cp2psl.IFiles;
import de.cytelin.secom.wrapper.cp2psl.IFolder;
import de.cytelin.secom.wrapper.cp2psl.INotifyManager;
import de.cytelin.secom.wrapper.cp2psl.IPreferences;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

@Implements(value = ServerConnectionService.class, isInAndroidSdk = false)
public class ShadowServerConnectionService {

    /** Limits the server grants (group size, broadcast size, file size in MB): unpaid, then premium. */
    private static final int[] FREE_LIMITS = {5, 5, 2};
    private static final int[] PREMIUM_LIMITS = {200, 200, 10};

    @Implementation
    protected static void init(IApplication application, IDatabaseWorker databaseWorker, IPreferences preferences,
                               IFolder folder, IFiles files, INotifyManager notifyManager,
                               ILogger logger, IDataStorage keyPairDataStorage) {
        Core.app = application;
        Core.db = databaseWorker;
        Core.prefs = preferences;
        Core.folder = folder;
        Core.files = files;
        Core.notifyManager = notifyManager;
        Core.logger = logger;
        Core.keyStorage = keyPairDataStorage;
        Core.log("init");
    }

    @Implementation
    protected static boolean isServiceRunning() {
        return Core.app != null;
    }

    @Implementation
    protected static boolean isValidVersion() {
        return Core.validVersion;
    }

    @Implementation
    protected static long validPremiumUntil() {
        return Core.premiumUntil;
    }

    @Implementation
    protected static boolean checkConnection() {
        return Core.app != null && Core.app.isInternetConnected();
    }

    /** Paid functions need premium; the sections that only show them are visible to everyone. */
    @Implementation
    protected static boolean isPremium(int function) {
        switch (function) {
            case 2:  // FILESEND
            case 3:  // GROUPS
            case 4:  // BROADCAST
            case 6:  // DBBACKUPSHOW
            case 8:  // LOCKSCREENSHOW
            case 13: // SELFDESTRUCTING_MESSAGESSHOW
            case 14: // SELFDESTRUCTING_MESSAGES
                return true;
            default:
                return Core.isPremium();
        }
    }

    @Implementation
    protected static int getPremiumValue(int value) {
        if (value < 0) return -1; // SPECIALEDITIONTYPE: not a special edition
        int[] limits = Core.isPremium() ? PREMIUM_LIMITS : FREE_LIMITS;
        return value < limits.length ? limits[value] : 0;
    }

    @Implementation
    protected static long getExtendedAdministrationValue(int value) {
        return 0;
    }

    @Implementation
    protected boolean isConnectedNativ() {
        return checkConnection();
    }

    @Implementation
    protected boolean checkConnectionNativ() {
        return checkConnection();
    }

    @Implementation
    protected void reconnectNativ() {
        Core.log("reconnect");
    }

    @Implementation
    protected boolean setMyLastActivityNativ() {
        return Core.app != null;
    }

    /** The server hands over a message it held back for its size. */
    @Implementation
    protected boolean requestMessageNativ(long messageId) {
        return Core.requestHeld(messageId);
    }

    /** While the user types in a chat, the core tells the peer. */
    @Implementation
    protected void showTyping(IUser user, boolean typing) {
        if (typing && user != null) ShadowChat.SendChatComposing(user.getId());
    }
}
