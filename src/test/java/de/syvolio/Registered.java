package de.syvolio;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import standin.core.Accounts;
import standin.phone.Phone;

/** Test setup: an install registered as the app's registration leaves it, started at the chat list. */
final class Registered {

    static final String NUMBER = "0000491701234567";

    private Registered() {}

    static Phone atChatList() {
        Phone phone = new Phone(System.out);
        Accounts.register(phone.app(), NUMBER);
        phone.launch();
        phone.waitSeconds(1);
        dismissQuestion(phone);
        return phone;
    }

    /** Answers a question the chat list asks on opening (such as syncing contacts) with back. */
    static void dismissQuestion(Phone phone) {
        Dialog question = ShadowDialog.getLatestDialog();
        if (question != null && question.isShowing()) phone.back();
    }

    /** Opens an entry of the chat list's options menu. */
    static void menu(Phone phone, String entry) {
        phone.tap("activity_start_actionbar_image_btnoptions", false);
        phone.tap(entry, false);
    }

    static void tapDigits(Phone phone, String digits) {
        for (char c : digits.toCharArray()) phone.tap(String.valueOf(c), false);
        phone.tap("OK", false);
    }
}
