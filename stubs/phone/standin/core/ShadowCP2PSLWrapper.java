/*
 * Stand-in for the native database backup of libSeCom (see Core): backupDB encrypts a copy of the
 * database, together with the install's database key, under the given password (PBKDF2 and
 * AES-GCM from javax.crypto); restoreDB decrypts it to a file beside it; commitRestoredDB makes
 * the backup's database key the install's key.
 */
package standin.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.CP2PSLWrapper;
import de.syvolio.keys.KeyUtils;

@Implements(value = CP2PSLWrapper.class, isInAndroidSdk = false)
public class ShadowCP2PSLWrapper {

    private static final int MAGIC = 0x43444242; // "CDBB"

    /** Writes the encrypted backup next to the given copy; its path, or null on failure. */
    @Implementation
    protected static String backupDB(String path, String password) {
        try {
            byte[] db = Files.readAllBytes(new File(path).toPath());
            byte[] key = Core.unhex(Core.load(Core.keyStorage).getProperty("dbKey"));
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(plain);
            out.writeInt(key.length);
            out.write(key);
            out.write(db);
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            Core.random.nextBytes(salt);
            Core.random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.toByteArray());
            File target = new File(path.replaceAll("\\.db$", "") + ".cdbb");
            Files.write(target.toPath(), ByteBuffer.allocate(4 + 16 + 12 + sealed.length)
                    .putInt(MAGIC).put(salt).put(iv).put(sealed).array());
            Core.log("backup written: " + target);
            return target.getAbsolutePath();
        } catch (Exception e) {
            Core.log("backup failed: " + e);
            return null;
        }
    }

    /**
     * Decrypts a backup into a file beside it: {that file's path, the database passphrase}; null
     * when the file is no backup or the password is wrong.
     */
    @Implementation
    protected static String[] restoreDB(String path, String password) {
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(Files.readAllBytes(new File(path).toPath())));
            if (in.readInt() != MAGIC) return null;
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            in.readFully(salt);
            in.readFully(iv);
            byte[] sealed = in.readAllBytes();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
            ByteBuffer plain = ByteBuffer.wrap(cipher.doFinal(sealed));
            byte[] key = new byte[plain.getInt()];
            plain.get(key);
            byte[] db = new byte[plain.remaining()];
            plain.get(db);
            File target = new File(path + ".restore.db");
            Files.write(target.toPath(), db);
            return new String[]{target.getAbsolutePath(), KeyUtils.deriveKey(key)};
        } catch (javax.crypto.AEADBadTagException e) {
            Core.log("restore refused: wrong password");
            return null;
        } catch (Exception e) {
            Core.log("restore failed: " + e);
            return null;
        }
    }

    /** Takes the restored database's key (the passphrase restoreDB gave) as the install's key. */
    @Implementation
    protected static boolean commitRestoredDB(String passphrase) {
        synchronized (Core.class) {
            Properties p = Core.load(Core.keyStorage);
            p.setProperty("dbKey", passphrase.replace(":", ""));
            Core.save(Core.keyStorage, p);
            return true;
        }
    }

    private static SecretKeySpec key(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 20000, 256);
        byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }
}
