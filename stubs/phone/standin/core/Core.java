/*
 * Stand-in for the app's native messaging core (libSeCom) and the chat server behind it.
 * The real library cannot be had; under Robolectric its `native` methods are shadowed by the
 * Shadow* classes of this package, which all work on the state kept here: the Java interfaces
 * that init(...) hands over, the server's flags, and the per-install secrets, which live in the
 * key-pair IDataStorage as the native side keeps them.
 */
package standin.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowSystem;

import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.basic.ILogger;
import de.cytelin.secom.wrapper.cp2psl.IApplication;
import de.cytelin.secom.wrapper.cp2psl.IDatabaseWorker;
import de.cytelin.secom.wrapper.cp2psl.IFiles;
import de.cytelin.secom.wrapper.cp2psl.IFolder;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.INotifyManager;
import de.cytelin.secom.wrapper.cp2psl.IPreferences;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;

public final class Core {

    static IApplication app;
    static IDatabaseWorker db;
    static IPreferences prefs;
    static IFolder folder;
    static IFiles files;
    static INotifyManager notifyManager;
    static ILogger logger;
    static IDataStorage keyStorage;

    /** Server side flags; only a test's own call changes them. */
    static boolean validVersion = true;
    static long premiumUntil = 0;
    /** Registration server: open SMS codes by number, and the registered numbers. */
    static final java.util.Map<String, String> regCodes = new java.util.HashMap<>();
    /** Feedback texts the server received. */
    static final java.util.List<String> feedback = new java.util.ArrayList<>();

    static final SecureRandom random = new SecureRandom();

    private Core() {}

    /** Files held on the server until the app asks for them (requestMessage): id to sender and size. */
    static final Map<Long, Object[]> heldFiles = new HashMap<>();

    /**
     * A file from a number: above the download limit (kB, Wi-Fi or mobile) only its size arrives;
     * the server keeps the file until the app requests it.
     */
    public static void receiveBigFile(String fromNumber, int kiloBytes) {
        Accounts.addServerUser(fromNumber);
        IUser user = db.getUserByNumber(Accounts.normalize(fromNumber), true);
        long id = now() * 1000 + random.nextInt(1000);
        int limit = app.isWifiConnected() ? prefs.get_CS_PREF_MAXDATA_WIFI_KEY() : prefs.get_CS_PREF_MAXDATA_3G_KEY();
        if (kiloBytes <= limit) {
            deliverFile(user, id, kiloBytes);
        } else if (db.addMessageSize(id, user, kiloBytes * 1024L, now())) {
            heldFiles.put(id, new Object[]{user, kiloBytes});
            notifyManager.refreshActivitiesOrNotifySize(user, limit * 1024L, kiloBytes * 1024L);
        }
    }

    /** Hands over a held file; false when the server holds none under that id. */
    static boolean requestHeld(long id) {
        Object[] held = heldFiles.remove(id);
        if (held == null) return false;
        deliverFile((IUser) held[0], id, (Integer) held[1]);
        return true;
    }

    /** The file arrives in the chat files folder and its message in the chat. */
    private static void deliverFile(IUser user, long id, int kiloBytes) {
        String path = folder.chatFiles() + "/file-" + id + ".bin";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[kiloBytes * 1024]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (db.addMessage(id, now(), user, path, 96, true, 2, new SelfDestruct[0]) == 1) {
            notifyManager.refreshActivitiesOrNotify(notifyManager.getNotifyType(0, user.getId(), id, false, 1), 96, null, (IChat) user);
        }
    }

    /** A peer's typing notice (valid a few seconds) or online notice (valid a minute). */
    public static void peerPresence(String number, boolean typing) {
        IUser user = db.getUserByNumber(Accounts.normalize(number), false);
        if (typing) db.setComposingForUser(user, 5000);
        db.setOnlineForUser(user, 60000);
        db.saveLastActivity(user, now());
        notifyManager.refreshActivities(notifyManager.getNotifyType(6, user.getId(), 0, false, 1));
    }

    /**
     * The first of count fresh ids for an own message (one per recipient), counted on from the last
     * one the preferences hold.
     */
    static long newMessageIds(int count) {
        long id = prefs.get_CS_LAST_MESSAGE_ID();
        do {
            id++;
        } while (db.checkIfMessageIDExists(id));
        prefs.set_CS_LAST_MESSAGE_ID(id + count - 1);
        return id;
    }

    /** The phone's clock, which the app reads too (not the machine's). */
    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /** Runs a step of the server or the peer after the given delay, on the app's main thread. */
    static void later(long millis, Runnable step) {
        new Handler(Looper.getMainLooper()).postDelayed(step, millis);
    }

    /** Lets a test make the server report premium until the given time (epoch ms), or 0 for none. */
    public static void setPremiumUntil(long until) {
        premiumUntil = until;
    }

    /** Lets a test set the PIN (the bytes the lock screen sends) in the key storage, as updatePin would. */
    public static synchronized void setPin(byte[] pin) {
        Properties p = load(keyStorage);
        String salt = randomHex(16);
        p.setProperty("pinSalt", salt);
        p.setProperty("pinHash", pinHash(salt, pin));
        save(keyStorage, p);
    }

    /** The feedback texts the server received. */
    public static synchronized java.util.List<String> feedbackReceived() {
        return new java.util.ArrayList<>(feedback);
    }

    /** Lets a test make the server report the app version as valid or outdated. */
    public static void setValidVersion(boolean valid) {
        validVersion = valid;
    }

    /**
     * An incoming one-to-one text message from the number, delivered as the core does: the sender
     * becomes a visible user, the message is stored as received (status 2), and when it was new
     * the app refreshes its screens or notifies.
     */
    public static void receiveMessage(String fromNumber, String text) {
        if (db == null) throw new IllegalStateException("the app has not started the core");
        Accounts.addServerUser(fromNumber);
        IUser user = db.getUserByNumber(Accounts.normalize(fromNumber), true);
        long now = ShadowSystem.currentTimeMillis(); // the phone's clock
        long id = now * 1000 + random.nextInt(1000);
        int result = db.addMessage(id, now, user, text, 0, true, 2, new SelfDestruct[0]);
        if (result == 1) {
            notifyManager.refreshActivitiesOrNotify(notifyManager.getNotifyType(0, user.getId(), id, false, 1), 0, text, user);
        }
        log("message from " + fromNumber + ": " + result);
    }

    /**
     * An invitation into a group arriving from the server: the core stores the group (positions:
     * code, title, description, admin flag, picture) and its members, and refreshes the screens.
     */
    public static void receiveGroupInvite(String title, String... memberNumbers) {
        if (db == null) throw new IllegalStateException("the app has not started the core");
        long id = db.addMuc("g" + randomHex(8), title, "", false, "");
        IMultiChat group = db.getMuc((int) id);
        for (String number : memberNumbers) {
            Accounts.addServerUser(number);
            db.addMucMember(group, db.getUserByNumber(Accounts.normalize(number), false));
        }
        notifyManager.refreshActivities(notifyManager.getNotifyType(2, id, 0, true, 1));
        log("group " + title + ": " + id);
    }

    static boolean isPremium() {
        return premiumUntil > System.currentTimeMillis();
    }

    static void reset() {
        app = null;
        db = null;
        prefs = null;
        folder = null;
        files = null;
        notifyManager = null;
        logger = null;
        keyStorage = null;
        validVersion = true;
        premiumUntil = 0;
        regCodes.clear();
        feedback.clear();
        Accounts.reset();
        heldFiles.clear();
    }

    // The per-install secrets, stored as one blob through the key-pair storage.

    static Properties load(IDataStorage storage) {
        Properties p = new Properties();
        try {
            if (storage != null && storage.hasDataReady()) {
                byte[] data = storage.readData();
                if (data != null) p.load(new ByteArrayInputStream(data));
            }
        } catch (IOException e) {
            throw new IllegalStateException("key storage unreadable", e);
        }
        return p;
    }

    static void save(IDataStorage storage, Properties p) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!storage.writeData(out.toByteArray())) throw new IllegalStateException("key storage not writable");
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Salted hash of a PIN, as stored in the key storage. */
    static String pinHash(String salt, byte[] pin) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(unhex(salt));
            md.update(pin);
            return hex(md.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String text) {
        if (logger != null) logger.writeLog("core", text);
    }

    /** How often the app had the core check or renew its server connection. */
    static volatile int connectionChecks;

    public static int connectionChecks() {
        return connectionChecks;
    }
}
