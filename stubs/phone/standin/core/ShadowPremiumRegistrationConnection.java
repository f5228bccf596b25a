/*
 * Stand-in for the native premium registration of libSeCom (see Core). It plays the licence
 * server, which here refuses every premium code and every purchase token.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.cp2psl.PremiumRegistrationConnection;

@Implements(value = PremiumRegistrationConnection.class, isInAndroidSdk = false)
public class ShadowPremiumRegistrationConnection {

    /** The licence server's answer to the last request: 0 none, 11 refused. */
    private int errorCode;

    @Implementation
    protected void init() {
        errorCode = 0;
    }

    @Implementation
    protected boolean premium(byte[] number, byte[] code) {
        Core.log("premium code refused");
        errorCode = 11;
        return false;
    }

    @Implementation
    protected String[] payment(String[][] productIdsAndTokens) {
        Core.log("payment refused");
        errorCode = 11;
        return new String[0];
    }

    @Implementation
    protected int getErrorCode() {
        return errorCode;
    }
}
