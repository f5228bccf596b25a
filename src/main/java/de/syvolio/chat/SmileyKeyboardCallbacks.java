package de.syvolio.chat;

public interface SmileyKeyboardCallbacks {
    void onOpen();

    void onClose();

    void onAttach();

    void onBackspace();

    void onSearch();

    void onEmojiPicked();

    void onClear();

    void onShow();

    void onHide();
}
