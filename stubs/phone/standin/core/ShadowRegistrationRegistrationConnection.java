/*
 * Stand-in for the native registration of libSeCom (see Core), together with the registration
 * server: startReg takes a well-formed number, makes a random 4-character code and sends it to
 * the phone as an SMS; sendChallenge checks the code and answers through the IRegistrationAction.
 * The build certificate is not read: there is no real server to show it to.
 */
package standin.core;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.cp2psl.IRegistrationAction;
import de.cytelin.secom.wrapper.cp2psl.RegistrationRegistrationConnection;

@Implements(value = RegistrationRegistrationConnection.class, isInAndroidSdk = false)
public class ShadowRegistrationRegistrationConnection {

    /** EAppRegMessages codes. */
    private static final int WRONG_STATUS = 8;
    /** Code characters: no 0/O or 1/I, so "0000" is never a code. */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** The number the server sends its SMS from, and the delay until it arrives. */
    static final String SMS_SENDER = "+4930555000100";
    private static final long SMS_DELAY_MS = 2000;

    private IRegistrationAction action;
    private String number;
    private int errorCode;

    @Implementation
    protected void init(IRegistrationAction registrationAction) {
        action = registrationAction;
    }

    @Implementation
    protected int getErrorCode() {
        return errorCode;
    }

    @Implementation
    protected boolean startReg(String phoneNumber, byte[] numberBytes, byte[] deviceHash, IDataStorage buildCert,
                               byte[] versionName) {
        // the app's form: 16 digits, zero-filled in front of country code and number
        if (phoneNumber == null || phoneNumber.length() != 16 || !phoneNumber.matches("0*[1-9][0-9]{6,}")) {
            errorCode = WRONG_STATUS;
            return false;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CODE_CHARS.charAt(Core.random.nextInt(CODE_CHARS.length())));
        number = phoneNumber;
        synchronized (Core.class) {
            Core.regCodes.put(phoneNumber, code.toString());
        }
        Core.log("registration code sent to " + phoneNumber);
        final String text = "Syvolio:" + code;
        new Handler(Looper.getMainLooper()).postDelayed(() -> Network.sms(SMS_SENDER, text), SMS_DELAY_MS);
        return true;
    }

    /** The server's answer comes as the registration text: "1" accepted, "0" wrong code. */
    @Implementation
    protected boolean sendChallenge(byte[] challenge) {
        String expected;
        synchronized (Core.class) {
            expected = number == null ? null : Core.regCodes.get(number);
        }
        if (expected == null || challenge == null) {
            errorCode = WRONG_STATUS;
            return false;
        }
        boolean accepted = expected.equals(new String(challenge));
        if (accepted) {
            synchronized (Core.class) {
                Core.regCodes.remove(number);
                Accounts.addServerUser(number);
            }
        }
        action.setRegServerText(accepted ? "1" : "0");
        return true;
    }
}
