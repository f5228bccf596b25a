package de.syvolio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        Phone phone = new Phone(System.out);
        standin.core.Network.account(phone, "00491701234567");
        standin.core.Core.setPremiumUntil(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        phone.launch();
        phone.waitSeconds(1);
        phone.tap("Cancel", false);
        de.cytelin.secom.MainActivityClass.getDatabase(phone.app()).getUserTable().getOrCreateUserId("0000491709876543", de.cytelin.secom.wrapper.cp2psl.impl.ChatUser.EUserAccessibility.NORMAL);
        phone.tap("activity_start_actionbar_image_btnoptions", false);
        phone.tap("Settings", false);
        phone.tap("Database", false);
        System.out.print(phone.show());
        phone.tap("Backup", false);
        System.out.print(phone.show());
        phone.type("dialog_layout_edit_text_edit", "secret");
        phone.tap("OK", false);
        phone.waitSeconds(5);
        System.out.print(phone.show());
        de.cytelin.secom.MainActivityClass.getDatabase(phone.app()).getUserTable().deleteUser(1);
        phone.tap("Restore", false);
        System.out.print(phone.show());
        phone.tap(phone.show().split("\n")[0].trim(), false);
        System.out.print(phone.show());
        phone.type("dialog_layout_edit_text_edit", "wrong");
        phone.tap("OK", false);
        phone.waitSeconds(5);
        System.out.print(phone.show());
        phone.tap("Database", false);
        phone.tap("Restore", false);
        phone.tap(phone.show().split("\n")[0].trim(), false);
        phone.type("dialog_layout_edit_text_edit", "secret");
        phone.tap("OK", false);
        phone.waitSeconds(5);
        System.out.print(phone.show());
        phone.back();
        System.out.print(phone.show());
    }
}
