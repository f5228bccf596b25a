/*
 * Stand-in for the native group-call part of libSeCom (AndroidMucCallActivity): the server's side
 * of a push-to-talk group call, kept in Calls. What the app does (accept, hold, end, request and
 * stop speaking) reaches the call, and the call's answers come back through IMucCallActivity.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity;
import de.cytelin.secom.wrapper.cp2psl.impl.CallList;

@Implements(value = AndroidMucCallActivity.class, isInAndroidSdk = false)
public class ShadowAndroidMucCallActivity {

    @RealObject
    private AndroidMucCallActivity real;

    /** The app starts a group call as its admin: the core makes the call object for it. */
    @Implementation
    protected static AndroidMucCallActivity CreateMucCallAsAdmin(IGroup group, IUser admin, ECodec codec) {
        if (Core.app.isCallActivityActiv()) return null;
        Core.app.createMucCallActivity(group, admin, codec);
        return (AndroidMucCallActivity) Core.app.getMucCallActivity();
    }

    @Implementation
    protected static boolean isMucCallRunning() {
        return Calls.groupCallRunning();
    }

    @Implementation
    protected void startMucCallAsAdmin() {
        Calls.groupStart(real);
    }

    @Implementation
    protected void callAccept() {
        Calls.groupAccept(real);
    }

    @Implementation
    protected void holdCall() {
        Calls.groupSignal("hold");
    }

    @Implementation
    protected void endCall() {
        Calls.groupEnd(real);
    }

    @Implementation
    protected void requestSpeak(boolean override) {
        Calls.groupRequestSpeak(real, override);
    }

    @Implementation
    protected void stopSpeaking() {
        Calls.groupStopSpeaking(real);
    }

    @Implementation
    protected CallList getCallList() {
        return Calls.groupCallList();
    }
}
