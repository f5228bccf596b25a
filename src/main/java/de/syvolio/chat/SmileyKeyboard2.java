package de.syvolio.chat;

public interface SmileyKeyboard2 extends SmileyKeyboardCallbacks {
    void setVisible(boolean active);

    void showPicker();

    void setSticky(boolean sticky);

    void hidePicker();

    void refresh();
}
