/*
 * Nine no-argument methods, each a click handler named for the media or action it covers.
 */
package de.syvolio.chat;

public interface SmileyKeyboardCallbacks {
    void onVideoGalleryClick();

    void onVoiceMessageClick();

    void onCameraPictureClick();

    void onVideoCaptureClick();

    void onLocationClick();

    void onContactClick();

    void onSelfDestructClick();

    void onFileClick();

    void onGalleryPictureClick();
}
