/*
 * What arrives from the network in a phone script (see standin.phone.Phone): the core stand-in
 * delivers it to the app as the server and the core would.
 */
package standin.core;

import java.lang.reflect.Method;

import de.cytelin.secom.SeComPrefs;
import de.syvolio.phone.PhoneNumberFormatter;
import standin.phone.Phone;

public final class Network {

    private Network() {}

    /** Handles one script line; false when the step is not a network step. */
    public static boolean deliver(Phone phone, String step, String arg) {
        switch (step) {
            case "account": account(phone, arg); return true;
            case "vcard": vcard(arg); return true;
            default:
                return false;
        }
    }

    /**
     * `account <number>`: the server accepted this number; stores the registration the way the
     * app's own registration does at its end (SeComPrefs.saveRegisteredUser).
     */
    public static void account(Phone phone, String number) {
        try {
            Method save = SeComPrefs.class.getDeclaredMethod("saveRegisteredUser", android.content.Context.class, String.class);
            save.setAccessible(true);
            save.invoke(null, phone.app(), PhoneNumberFormatter.normalize(number.trim()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * `vcard <number> <status text>`: the account with that number saves its profile card on the
     * server: the status text and a picture (a square in a colour of its own).
     */
    public static void vcard(String arg) {
        String[] a = arg.trim().split("\\s+", 2);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff000000 | (a[0].hashCode() & 0xffffff));
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShadowServerConnectionService.saveCard(PhoneNumberFormatter.normalize(a[0]), jpeg.toByteArray(), a.length > 1 ? a[1] : "");
    }
}
