/*
 * What arrives from the network in a phone script (see standin.phone.Phone): the core stand-in
 * delivers it to the app as the server and the core would.
 *
 * account <number>             this install finished its registration as <number>
 * message <number> <text>      a message from <number>
 * bigfile <number> <kB>        a file from <number> above the download limit: only its size arrives
 * typing <number>              <number> is typing (for a few seconds)
 * online <number>              <number> is online (for a minute)
 */
package standin.core;

import de.cytelin.secom.SeComPrefs;
import de.syvolio.R;
import standin.phone.Phone;

public final class Network {

    private Network() {}

    /** Handles one script line; false when the step is not a network step. */
    public static boolean deliver(Phone phone, String step, String arg) {
        String[] a = arg.split("\\s+", 2);
        switch (step) {
            case "account":
                SeComPrefs.setStringRes(phone.app(), R.string.pref_username_key, a[0]);
                SeComPrefs.setBooleanRes(phone.app(), R.string.pref_is_registered, true);
                return true;
            case "message":
                Core.receiveMessage(a[0], a.length > 1 ? a[1] : "");
                return true;
            case "bigfile":
                Core.receiveBigFile(a[0], Integer.parseInt(a[1]));
                return true;
            case "typing":
                Core.peerPresence(a[0], true);
                return true;
            case "online":
                Core.peerPresence(a[0], false);
                return true;
            default:
                return false;
        }
    }
}
