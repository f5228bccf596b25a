/*
 * Stand-in for the native key administration of libSeCom (see Core): the database key, the
 * user's key pair and the PIN, all kept in the key-pair IDataStorage that the app hands in.
 */
package standin.core;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.cp2psl.KeyPairAdministration;

@Implements(value = KeyPairAdministration.class, isInAndroidSdk = false)
public class ShadowKeyPairAdministration {

    /** A key made once per install, stable until the storage is cleared. */
    @Implementation
    protected byte[] getDbKey(IDataStorage storage) {
        synchronized (Core.class) {
            Properties p = Core.load(storage);
            String key = p.getProperty("dbKey");
            if (key == null) {
                key = Core.randomHex(32);
                p.setProperty("dbKey", key);
                Core.save(storage, p);
            }
            return Core.unhex(key);
        }
    }

    /** Makes the user's key pair in the background, unless one exists already. */
    @Implementation
    protected void generateUserKeyPairAsync(final IDataStorage storage) {
        new Thread(() -> {
            synchronized (Core.class) {
                Properties p = Core.load(storage);
                if (p.getProperty("publicKey") != null) return;
                try {
                    KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                    gen.initialize(256);
                    KeyPair pair = gen.generateKeyPair();
                    p.setProperty("publicKey", Core.hex(pair.getPublic().getEncoded()));
                    p.setProperty("privateKey", Core.hex(pair.getPrivate().getEncoded()));
                    Core.save(storage, p);
                } catch (Exception e) {
                    Core.log("key pair generation failed: " + e);
                }
            }
        }, "core-keypair").start();
    }

    @Implementation
    protected void destroyKeyPair() {
    }

    @Implementation
    protected void resetKeyLists() {
        Core.log("key lists reset");
    }

    /** With no PIN set, a null PIN is valid; otherwise the PIN must match the stored one. */
    @Implementation
    protected boolean validatePin(IDataStorage storage, byte[] pin) {
        synchronized (Core.class) {
            Properties p = Core.load(storage);
            String hash = p.getProperty("pinHash");
            if (hash == null) return pin == null;
            return pin != null && hash.equals(Core.pinHash(p.getProperty("pinSalt"), pin));
        }
    }

    /**
     * Sets, changes or (with null new PIN and confirmation) deletes the PIN. The old PIN must match
     * when one is set; the new one and its confirmation must be equal.
     */
    @Implementation
    protected boolean updatePin(IDataStorage storage, byte[] oldPin, byte[] newPin, byte[] confirmNewPin, byte[] baseInfo) {
        synchronized (Core.class) {
            Properties p = Core.load(storage);
            String hash = p.getProperty("pinHash");
            if (hash != null && (oldPin == null || !hash.equals(Core.pinHash(p.getProperty("pinSalt"), oldPin)))) {
                return false;
            }
            if (newPin == null && confirmNewPin == null) {
                p.remove("pinHash");
                p.remove("pinSalt");
            } else {
                if (newPin == null || newPin.length == 0 || !Arrays.equals(newPin, confirmNewPin)) return false;
                String salt = Core.randomHex(16);
                p.setProperty("pinSalt", salt);
                p.setProperty("pinHash", Core.pinHash(salt, newPin));
            }
            Core.save(storage, p);
            return true;
        }
    }
}
