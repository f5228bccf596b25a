/*
 * Stand-in for the native account deletion of libSeCom (see Core): the server deletes the account
 * of the number it is sent, when that number is the one this install is registered with.
 */
package standin.core;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.cp2psl.UnregisterRegistrationConnection;

@Implements(value = UnregisterRegistrationConnection.class, isInAndroidSdk = false)
public class ShadowUnregisterRegistrationConnection {

    /** The server's answer codes (EAppRegMessages): 0 none, 8 wrong status. */
    private int errorCode;

    @Implementation
    protected void init() {
        errorCode = 0;
    }

    @Implementation
    protected boolean unregister(byte[] userId) {
        String number = userId == null ? "" : new String(userId, StandardCharsets.UTF_8);
        if (Core.prefs == null || !number.equals(Core.prefs.getPhonenumber())) {
            errorCode = 8;
            return false;
        }
        ShadowServerConnectionService.cards.remove(number);
        Core.log("account deleted: " + number);
        errorCode = 0;
        return true;
    }

    @Implementation
    protected int getErrorCode() {
        return errorCode;
    }
}
