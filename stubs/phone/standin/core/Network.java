/*
 * What arrives from the network in a phone script (see standin.phone.Phone): the core stand-in
 * delivers it to the app as the server and the core would.
 *
 * Script lines: sms <from> <text> (an SMS arrives, as Android broadcasts it); unregistered (the
 * server no longer knows this phone's account: the core drops the registration and asks for a new
 * one, as it does when the number was registered on another phone); bigfile <number> <kB> (a file
 * above the download limit: only its size arrives); typing <number> (typing, for a few seconds);
 * online <number> (online, for a minute); the other steps are described at their case.
 */
package standin.core;

import android.content.Intent;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;

import com.android.internal.telephony.GsmAlphabet;

import standin.phone.Phone;
import standin.phone.PhoneContacts;

public final class Network {

    private Network() {}

    /** Handles one script line; false when the step is not a network step. */
    public static boolean deliver(Phone phone, String step, String arg) {
        switch (step) {
            case "sms": {
                String[] a = arg.split("\\s+", 2);
                sms(a[0], a.length > 1 ? a[1] : "");
                return true;
            }
            case "unregistered":
                Accounts.drop(Core.prefs.getPhonenumber());
                Core.app.deleteRegistrationInternal();
                Core.app.startUserRegistration();
                return true;
            case "push": Push.message(phone); return true;
            case "newtoken": Push.newToken(phone, arg); return true;
            case "account": // account <number>: stands for a finished registration (see Accounts)
                Accounts.register(phone.app(), arg.trim());
                return true;
            case "server-user": { // server-user <number> [name]: a number with an account; the name only labels it
                Accounts.addServerUser(arg.trim().split("\\s+")[0]);
                return true;
            }
            case "contact": { // contact <name> <number>: an entry in the phone's contacts
                int cut = arg.trim().lastIndexOf(' ');
                PhoneContacts.add(arg.substring(0, cut).trim(), arg.substring(cut + 1).trim());
                return true;
            }
            case "message": { // message <number> <text>: a one-to-one message from the number
                String[] a = arg.trim().split("\\s+", 2);
                Core.receiveMessage(a[0], a.length > 1 ? a[1] : "");
                return true;
            }
            case "group": { // group <name> <number>...: an invitation into a group with these members
                String[] a = arg.trim().split("\\s+");
                Core.receiveGroupInvite(a[0], java.util.Arrays.copyOfRange(a, 1, a.length));
                return true;
            }
            case "groupmessage": Groups.message(arg); return true;
            case "groupadmin": Groups.admin(arg); return true;
            case "groupleave": Groups.leave(arg); return true;
            case "vcard": vcard(arg); return true;
            case "bigfile": { // bigfile <number> <kB>: a file above the download limit; only its size arrives
                String[] f = arg.trim().split("\\s+");
                Core.receiveBigFile(f[0], Integer.parseInt(f[1]));
                return true;
            }
            case "typing": // typing <number>: the number is typing (for a few seconds)
                Core.peerPresence(arg.trim(), true);
                return true;
            case "online": // online <number>: the number is online (for a minute)
                Core.peerPresence(arg.trim(), false);
                return true;
            case "file": Media.file(arg); return true;
            case "pickfile": Media.pickFile(phone, arg); return true;
            case "speak": Media.speak(); return true;
            case "pickcontact": Media.pickContact(phone, arg); return true;
            case "position": case "place": case "mappress": case "map": Media.map(phone, step, arg); return true;
            case "call": // call <number>: the number calls this phone (see Calls)
            case "groupcall": // groupcall <title> <number>: the member starts a group call (see Calls)
                return Calls.deliver(step, arg);
            default:
                return false;
        }
    }

    /** An SMS arrives: Android's SMS_RECEIVED broadcast with one GSM pdu, for apps holding RECEIVE_SMS. */
    public static void sms(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, text)})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent, android.Manifest.permission.RECEIVE_SMS);
    }

    /** An SMS-DELIVER pdu: no SMSC, sender, GSM 7-bit text. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        o.write(0);
        o.write(0x04);
        o.write(digits.length());
        o.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            o.write(high << 4 | (digits.charAt(i) - '0'));
        }
        o.write(0); // protocol
        o.write(0); // GSM 7-bit
        o.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7); // sent 25-01-01 12:34:56
        try {
            byte[] packed = GsmAlphabet.stringToGsm7BitPacked(text); // septet count, then septets
            o.write(packed, 0, packed.length);
        } catch (Exception e) {
            throw new IllegalArgumentException("not GSM text: " + text, e);
        }
        return o.toByteArray();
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
        ShadowServerConnectionService.saveCard(Accounts.normalize(a[0]), jpeg.toByteArray(), a.length > 1 ? a[1] : "");
    }
}
