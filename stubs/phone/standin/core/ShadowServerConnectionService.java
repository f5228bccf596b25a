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
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

@Implements(value = ServerConnectionService.class, isInAndroidSdk = false)
public class ShadowServerConnectionService extends org.robolectric.shadows.ShadowService {

    /** Limits the server grants (group size, broadcast size, file size in MB): unpaid, then premium. */
    private static final int[] FREE_LIMITS = {5, 5, 2};
    private static final int[] PREMIUM_LIMITS = {200, 200, 10};
    private static final java.util.Set<String> certificateRequests = java.util.concurrent.ConcurrentHashMap.newKeySet();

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
        // The core opens its message queues first; an empty queue's numbering starts over. A
        // database it cannot open ends init with the database's error.
        if (databaseWorker.isEmptyIncMessageQueue()) databaseWorker.resetAutoIncrementIncMessageQueue();
        if (databaseWorker.isEmptySendMessageQueue()) databaseWorker.resetAutoIncrementSendMessageQueue();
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
        Core.connectionChecks++;
        return checkConnection();
    }

    @Implementation
    protected void reconnectNativ() {
        Core.connectionChecks++;
        Core.log("reconnect");
    }

    @Implementation
    protected boolean setMyLastActivityNativ() {
        return Core.app != null;
    }

    /** The server takes the feedback; its info channel (user 0) answers with the app's thanks. */
    @Implementation
    protected void sendFeedbackMessageNativ(String feedback) {
        synchronized (Core.class) {
            Core.feedback.add(feedback);
        }
        IUser info = Core.db.getUserByID(0);
        if (info == null) return;
        String thanks = Core.app.getFeedbackThanks();
        int text = EMessagetype.CHAT_MESSAGE_TEXT.getContentType();
        long id;
        do {
            id = Core.random.nextInt(Integer.MAX_VALUE);
        } while (Core.db.checkIfMessageIDExists(id));
        Core.db.addMessage(System.currentTimeMillis(), id, info, thanks, text, true, 2, new SelfDestruct[0]);
        Core.notifyManager.refreshActivitiesOrNotify(Core.notifyManager.getNotifyType(0, info.getId(), id, false, 1),
                text, thanks, info);
    }

    /**
     * The server answers which of the numbers have an account; the core makes each a visible
     * user, then tells the app how many it found.
     */
    @Implementation
    protected boolean syncContactsNativ(String[] numbers) {
        int found = 0;
        for (String number : numbers) {
            if (Accounts.isKnown(number) && Core.db.getUserByNumber(Accounts.normalize(number), true) != null) found++;
        }
        Core.log("contacts synced: " + found + " of " + numbers.length);
        Core.app.showUserSyncFinished(found);
        return true;
    }

    /**
     * The server answers in the background: an account's certificate, which the core stores, or
     * word that the number has none, which the core marks so that no more requests are made.
     */
    @Implementation
    protected boolean requestCertificateNativ(String number, long reason) {
        if (Core.db == null) return false;
        if (!certificateRequests.add(number)) return true; // already asked
        new Thread(() -> {
            try {
                if (Accounts.isKnown(number)) {
                    Core.db.saveCertificate(Core.db.getUserByNumber(number, false), Accounts.certificate(number));
                } else {
                    Core.db.unknownUserAppeared(number);
                }
            } finally {
                certificateRequests.remove(number);
            }
        }, "core-certificate").start();
        return true;
    }
    // The profile cards (vCards) the server keeps, by account number.

    static final java.util.Map<String, de.cytelin.secom.wrapper.cdtl.VCard> cards = new java.util.concurrent.ConcurrentHashMap<>();

    /** The account with this number saves its card on the server (a Network step). */
    static void saveCard(String number, byte[] avatar, String status) {
        cards.put(key(number), new de.cytelin.secom.wrapper.cdtl.VCard(number, avatar, status, System.currentTimeMillis()));
    }

    /** The card the server keeps for this account, or null. */
    public static de.cytelin.secom.wrapper.cdtl.VCard card(String number) {
        return cards.get(key(number));
    }

    /** Cards are kept by the number's digits without leading zeros, whatever form the app sends. */
    private static String key(String number) {
        return number.replaceFirst("^[+0]+", "");
    }

    private static String own() {
        return Core.prefs == null ? "" : Core.prefs.getPhonenumber();
    }

    /**
     * Asks the server for a card (the zero number is the own one). When it has one newer than the
     * stored revision, or when forced, the answer arrives later on the core's thread: a contact's
     * picture and status are stored through the database worker, then the listener gets the card.
     */
    @Implementation
    protected boolean getVCardNativ(String phoneNumber, long lastAvatar, long lastStatusText,
                                    de.cytelin.secom.wrapper.cdtl.IVCardEventListener listener, boolean force) {
        boolean isOwn = phoneNumber.matches("0+");
        String number = isOwn ? own() : phoneNumber;
        de.cytelin.secom.wrapper.cdtl.VCard card = cards.get(key(number));
        if (card == null || (!isOwn && !force && card.getTime() <= lastAvatar)) return true;
        new Thread(() -> {
            if (!isOwn && Core.db != null) {
                de.cytelin.secom.wrapper.cp2psl.IUser user = Core.db.getUserByNumber(
                        de.cytelin.secom.basic.function.PhonenumberFunction.fillPhonenumber(key(number)), false);
                if (user != null) {
                    String path = "";
                    if (card.getAvatar() != null) {
                        java.io.File file = new java.io.File(Core.folder.profilePicture(), number + ".jpg");
                        try {
                            java.nio.file.Files.write(file.toPath(), card.getAvatar());
                            path = file.getAbsolutePath();
                        } catch (java.io.IOException e) {
                            Core.log("card picture not written: " + e);
                        }
                    }
                    // (user, picture path, status, revision, last activity)
                    Core.db.saveVcardDataForUser(user, path, card.getStatusText(), card.getTime(), 0);
                }
            }
            listener.newVCard(new de.cytelin.secom.wrapper.cdtl.VCard(number, card.getAvatar(), card.getStatusText(), card.getTime()));
        }, "core-vcard").start();
        return true;
    }

    /** Saves the own card on the server. */
    @Implementation
    protected boolean safeVCardNativ(byte[] avatar, String statusText, long lastStatusChange) {
        if (own().isEmpty()) return false;
        cards.put(key(own()), new de.cytelin.secom.wrapper.cdtl.VCard(own(), avatar, statusText, lastStatusChange));
        return true;
    }

    /** Removes the picture from the own card on the server. */
    @Implementation
    protected boolean deleteVCardImageNativ() {
        de.cytelin.secom.wrapper.cdtl.VCard card = cards.get(key(own()));
        if (card != null) {
            cards.put(key(own()), new de.cytelin.secom.wrapper.cdtl.VCard(own(), null, card.getStatusText(), System.currentTimeMillis()));
        }
        return !own().isEmpty();
    }

    /** No certificate authority stands in here: renewal and certificate requests are not answered. */
    @Implementation
    protected boolean renewOwnCertificateNativ() {
        return false;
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

    /**
     * The TURN server answers on the core's thread with one relay allocation: loopback addresses
     * only (private and public), tagged with the request's id.
     */
    @Implementation
    protected boolean requestTurnDataNativ(de.cytelin.secom.wrapper.cdtl.ITurnServerDataEventListener listener) {
        if (Core.app == null || !Core.app.isInternetConnected()) return false;
        new Thread(() -> {
            de.cytelin.secom.wrapper.cdtl.TurnData[] data;
            try {
                data = new de.cytelin.secom.wrapper.cdtl.TurnData[]{
                        new de.cytelin.secom.wrapper.cdtl.TurnData("127.0.0.1", 3478, "127.0.0.1", 3478, 1)};
            } catch (java.net.UnknownHostException e) {
                data = null;
            }
            listener.newTurnData(data);
        }, "core-turn").start();
        return true;
    }
}
