package de.syvolio;

import android.database.Cursor;

import java.util.Arrays;

import de.cytelin.secom.MainActivityClass;
import standin.phone.Phone;

/** Setup shared by the chat screen tests: a registered install with a chat, and its rows. */
final class ChatScreens {

    static final String PEER = "+4917012345678";

    private ChatScreens() {}

    /** A registered install with one message from PEER, its chat open, then the given steps. */
    static Phone openChat(String... more) {
        Phone phone = new Phone(System.out);
        phone.run(Arrays.asList("account +4915100000001", "launch", "tap Cancel",
                "message " + PEER + " Hello there", "wait 1", "tap " + PEER));
        phone.run(Arrays.asList(more));
        return phone;
    }

    /** Status of the newest row with that text, -1 when there is none. */
    static int status(String text) {
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(
                "SELECT status FROM chat_progress WHERE message = ? ORDER BY _id DESC", new String[]{text})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
