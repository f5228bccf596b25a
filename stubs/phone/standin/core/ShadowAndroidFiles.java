/*
 * Stand-in for the native half of the app's file wrapper (AndroidFiles, see Core): the transcoder's
 * progress of a video the core compresses goes back to the app's compression status.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.cp2psl.impl.AndroidFiles;

@Implements(value = AndroidFiles.class, isInAndroidSdk = false)
public class ShadowAndroidFiles {

    @Implementation
    protected void videoCompressionHandler(long callbackHandler, long messageId, int progress) {
        Core.app.updateCompressionStatus(progress, messageId);
    }
}
