/*
 * What arrives from the network in a phone script (see standin.phone.Phone): the core stand-in
 * delivers it to the app as the server and the core would.
 */
package standin.core;

import standin.phone.Phone;
import standin.phone.PhoneContacts;

public final class Network {

    private Network() {}

    /** Handles one script line; false when the step is not a network step. */
    public static boolean deliver(Phone phone, String step, String arg) {
        switch (step) {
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
            default:
                return false;
        }
    }
}
