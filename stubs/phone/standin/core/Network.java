/*
 * What arrives from the network in a phone script (see standin.phone.Phone): the core stand-in
 * delivers it to the app as the server and the core would.
 */
package standin.core;

import standin.phone.Phone;

public final class Network {

    private Network() {}

    /** Handles one script line; false when the step is not a network step. */
    public static boolean deliver(Phone phone, String step, String arg) {
        switch (step) {
            case "push": Push.message(phone); return true;
            case "newtoken": Push.newToken(phone, arg); return true;
            default:
                return false;
        }
    }
}
