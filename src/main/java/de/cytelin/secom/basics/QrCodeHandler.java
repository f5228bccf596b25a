/*
 * Parses scanned QR strings and, after confirmation dialogs, adds chat users from contact codes,
 * replaces or resets the server list from IP configuration codes, or forwards premium codes.
 * handleQrCode and handleIpConfig are the public entry points, and malformed input shows one
 * shared invalid-code toast. A contact code holds either a single Base64 "number/name" pair or,
 * after a "v2" prefix, a Base64 comma-separated list of such pairs. Dialog buttons chain through
 * static callbacks that finally reach addUserFromQr, which creates the user in the local database
 * and can open the system contact editor.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Base64;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.phone.PhoneNumberFormatter;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.regex.Pattern;

public class QrCodeHandler {

    /**
     * Hosts every toast, dialog and started intent; its application context is used for database
     * and contact lookups.
     */
    private final Activity activity;

    /**
     * Answer to the question whether users are also offered to the phonebook.
     */
    private interface Preferences {
        /**
         * Receives the single phone-book choice that addUsers then applies to every scanned entry.
         */
        void onResult(boolean addInPhonebook);
    }

    public QrCodeHandler(Activity context)
    {
        this.activity = context;
    }

    private void showInvalidQrToast()
    {
        Toast.makeText(this.activity, this.activity.getString
                (R.string.qr_code_not_syvolio), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the system insert-or-edit contact screen prefilled with name and number; the user
     * saves or cancels there. The context parameter is not used, since the activity starts the
     * intent.
     */
    private void addToPhonebook(Context context, String userName, String telefonNumber)
    {
        Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, telefonNumber);
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, userName);
        this.activity.startActivity(contactIntent);
    }

    /**
     * Puts the separator only between elements: {"a","b"} with ", " gives "a, b", and an empty
     * array gives an empty string.
     */
    private static String joinWithSeparator(String[] list, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            sb.append(list[i]);
            if (i < list.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * The phone book receives the formatted number, while the user table is keyed by the raw
     * 16-digit number.
     */
    private void addUserFromQr(String userTelefonNumber, String userName, Boolean addInPhonebook)
    {
        if(addInPhonebook) {
            String userTelefonNumberPlus = PhoneNumberFormatter.formatNumber(userTelefonNumber);
            this.addToPhonebook(this.activity.getApplicationContext(), userName, userTelefonNumberPlus);
        }

        int userId = MainActivityClass.getDatabase(this.activity.getApplicationContext()).getUserTable().getOrCreateUserId(
                userTelefonNumber, ChatUser.EUserAccessibility.NORMAL);
        // The name is written to the user table only when no contact editor was opened.
        if(!addInPhonebook) {
            MainActivityClass.getDatabase(this.activity.getApplicationContext()).getUserTable()
                    .updateUserName(userId, 0, userName, userTelefonNumber);
        }
    }

    /**
     * Accepts an entry only if it splits into exactly two parts on "/" and the first part is
     * exactly 16 digits. A 15-digit number, or a name containing another slash, yields false.
     * addUsers ignores the result, so rejected entries are dropped without notice.
     */
    private boolean handleUserEntry(String entry, boolean addInPhonebook) {
        String[] entryParts = entry.split("/");
        boolean okay = false;

        if (entryParts.length == 2 && entryParts[0].matches("[0-9]+")) {
            if (entryParts[0].length() == 16) {
                okay = true;
                this.addUserFromQr(entryParts[0], entryParts[1], addInPhonebook);
            }
        }
        return okay;
    }

    private void handleContactUrl(URL url) {
        try {
            // getFile() starts with "/", which substring(1) removes; an empty path makes substring
            // throw, and the catch shows the invalid toast.
            String file = url.getFile().substring(1);

            // The first dialog shows how many entries the v2 code holds; confirming leads to
            // confirmAddUsers, which asks about the phone book before adding.
            if (file.startsWith("v2")) {
                byte[] qrdata = android.util.Base64.decode(
                        file.substring(2), android.util.Base64.DEFAULT
                );
                String[] entries = new String(qrdata, StandardCharsets.UTF_8).split(",");

                new OptionsDialog(this.activity,
                        this.activity.getString(R.string.qr_add_users_title),
                        MessageFormat.format(this.activity.getString(R.string.qr_add_users_text),
                                Integer.valueOf(entries.length)),
                        this.activity.getString(R.string.btn_ok),
                        this.activity.getString(R.string.btn_cancel),
                        (unused, _p) -> QrCodeHandler.confirmAddUsers(entries, QrCodeHandler.this,
                                this.activity, unused, _p),
                        null
                ).show();
                return;
            }

            byte[] qrdata = Base64.decode(file, android.util.Base64.DEFAULT);
            String[] parts = new String(qrdata, StandardCharsets.UTF_8).split("/");

            // A payload without a slash passes this check, but reading parts[1] below throws, and
            // the catch shows the invalid toast.
            if (parts.length == 0 || parts.length > 2) {
                this.showInvalidQrToast();
                return;
            } else if (parts[0].matches("[0-9]+")) {

                // Same 16-digit rule as handleUserEntry.
                if (parts[0].length() != 16) {
                    this.showInvalidQrToast();
                    return;
                }

            } else {
                this.showInvalidQrToast();
                return;
            }
            // The formatted number is only displayed; the raw digits are passed on to
            // addUserDialog.
            String telefonNumberFormated = PhoneNumberFormatter.formatNumber(parts[0]);

            new OptionsDialog(this.activity,
                    this.activity.getString(R.string.qr_add_user_title),
                    MessageFormat.format(
                            this.activity.getString(R.string.qr_add_user_text),
                            parts[1], telefonNumberFormated),
                    this.activity.getString(R.string.btn_ok),
                    this.activity.getString(R.string.btn_cancel),
                    (unused, _p) -> QrCodeHandler.addUserDialog(this.activity, parts[0],
                            parts[1], QrCodeHandler.this, unused, _p),
                    null
            ).show();
        } catch (Exception e) {
            // Also catches Base64 decoding errors and index errors, so every failure ends in the
            // same toast.
            this.showInvalidQrToast();
        }
    }

    /**
     * Expects "SYVOLIO:IPCONFIG|count:[ip,ip,...]", with the header compared case-insensitively.
     * Any mismatch shows the invalid toast.
     */
    public void handleIpConfig(String s) {
        if (s == null || s.isEmpty()) {
            this.showInvalidQrToast();
            return;
        }

        // split takes a regex, so "|" must be quoted; unquoted, it would split between every
        // character.
        String[] configLines = s.split(Pattern.quote("|"));

        if (configLines.length != 2) {
            this.showInvalidQrToast();
            return;
        }

        if (!configLines[0].equalsIgnoreCase("SYVOLIO:IPCONFIG")) {
            this.showInvalidQrToast();
            return;
        }

        try {
            String temp[] = configLines[1].split(":");
            int ipCount = Integer.parseInt(temp[0]);
            temp[1] = temp[1].replace("[", "");
            temp[1] = temp[1].replace("]", "");
            String ips[] = temp[1].split(",");

            if (ips.length != ipCount) {
                this.showInvalidQrToast();
                return;
            }

            final Context context = this.activity.getApplicationContext();
            String message = joinWithSeparator(ips, ", ");

            // OK replaces the server table with the scanned IPs, the third button calls clearIps,
            // and cancel does nothing.
            new OptionsDialog(this.activity,
                    this.activity.getString(R.string.activity_login_change_settings_ip_dialog_title),
                    message,
                    this.activity.getString(R.string.btn_ok),
                    this.activity.getString(R.string.btn_cancel),
                    this.activity.getString(R.string.activity_login_change_settings_btn_standard),
                    (unused, _p) -> QrCodeHandler.this.replaceIps(context, ips, unused, _p),
                    null,
                    (unused, _p) -> QrCodeHandler.this.clearIps(context, unused, _p)
            ).show();
        } catch (Exception e) {
            AppLog.log("handleQRCode", e.getMessage());
            this.showInvalidQrToast();
        }
    }

    public void handleQrCode(final String s)
    {
        URL url;
        // Any string that URL cannot parse, including one without a scheme, ends here with the
        // invalid toast.
        try {
            // The custom handler lets URL accept the "syvolio" scheme; without a handler
            // java.net.URL rejects unknown protocols with MalformedURLException.
            url = new URL(null, s, new CustomUrlStreamHandler());
        } catch (MalformedURLException e) {
            AppLog.log("handleQRCode", e.getMessage());
            this.showInvalidQrToast();
            return;
        }

        if(!url.getProtocol().equals("syvolio")) {
            AppLog.log("handleQRCode", "wrong protocol");
            this.showInvalidQrToast();
            return;
        }

        // "verify" is accepted without action. "premium_data" is handled only outside whitelabel
        // builds and otherwise falls through to the toast. "contact" goes to handleContactUrl, and
        // any other host shows the toast.
        switch (url.getHost()) {
            case "verify":
                break;
            case "premium_data":
                if (!SeComResources.isWhitelabel(this.activity.getApplicationContext())) {
                    // The path without its leading "/" is the premium code.
                    this.handlePremiumData(url.getFile().substring(1));
                    break;
                }
                // fall through
            default:
                this.showInvalidQrToast();
                break;
            case "contact":
                this.handleContactUrl(url);
                break;
        }
    }

    private void handlePremiumData(final String qrCodeValue) {
        new SyvolioPremiumDataHandler().acquirePremium(this.activity, qrCodeValue, null);
    }

    /**
     * Each entry is checked and added on its own, so valid entries are stored even when others in
     * the same code are rejected.
     */
    private static void addUsers(String[] entries, QrCodeHandler qrCodeHandler,
                                 boolean addInPhonebook)
    {
        for (String entry : entries) {
            qrCodeHandler.handleUserEntry(entry, addInPhonebook);
        }
    }

    @SuppressWarnings("UnusedParameters")
    private static void acceptUsers(Preferences choice, DialogInterface unused, int _p)
    {
        choice.onResult(true);
    }

    @SuppressWarnings("UnusedParameters")
    private static void declineUsers(Preferences choice, DialogInterface unused, int _p)
    {
        choice.onResult(false);
    }

    private static void confirmAddUsers(String[] entries, QrCodeHandler qrCodeHandler,
                                        Activity activity, DialogInterface unused, int _p)
    {
        // Yes and No both reach addUsers through this callback, with true or false as the
        // phone-book choice.
        Preferences choice = (pref) -> QrCodeHandler.addUsers(entries, qrCodeHandler, pref);

        new OptionsDialog(activity,
                activity.getString(R.string.qr_add_users_title),
                activity.getString(R.string.qr_add_users_to_phonebook_text),
                activity.getString(R.string.btn_yes), activity.getString(R.string.btn_no),
                (unused1, _p1) -> QrCodeHandler.acceptUsers(choice, unused1, _p1),
                (unused1, _p1) -> QrCodeHandler.declineUsers(choice, unused1, _p1)
        ).show();
    }

    // Only used once
    @SuppressWarnings("UnusedParameters")
    private static void addUserWithPhonebook(QrCodeHandler handler,
                                             String number, String name,
                                             DialogInterface unused, int _p)
    {
        handler.addUserFromQr(number, name, true);
    }

    @SuppressWarnings("UnusedParameters")
    private static void addUserWithoutPhonebook(QrCodeHandler handler,
                                                  String number, String name,
                                                  DialogInterface unused, int _p)
    {
        handler.addUserFromQr(number, name, false);
    }

    @SuppressWarnings("UnusedParameters")
    private static void addUserDialog(Activity activity, String number,
                                      String name, QrCodeHandler qrCodeHandler,
                                      DialogInterface _dialog, int _option)
    {
        // Shows a notice when the number is already in the user table.
        if (null != MainActivityClass.getDatabase(activity.getApplicationContext()).getUserTable().getUserByNumber(number)) {
            new OptionsDialog(activity,
                    activity.getString(R.string.qr_add_user_title),
                    MessageFormat.format(
                            activity.getString(R.string.qr_add_user_already), name
                    ),
                    activity.getString(R.string.btn_ok)
            ).show();
        }

        // A number already in the device contacts is added without a phone-book prompt, and its
        // name goes into the user table; otherwise the user chooses whether to create a contact as
        // well.
        if (PhoneNumbers.getContactId(activity.getApplicationContext(), number) != 0)
            qrCodeHandler.addUserFromQr(number, name, false);
        else {
            new OptionsDialog(activity,
                    activity.getString(R.string.qr_add_user_title),
                    MessageFormat.format(
                            activity.getString(R.string.qr_add_to_phonebook_text),
                            name
                    ),
                    activity.getString(R.string.btn_yes), activity.getString(R.string.btn_no),
                    (unused, _p) -> QrCodeHandler.addUserWithPhonebook(qrCodeHandler,
                            number, name, unused, _p),
                    (unused, _p) -> QrCodeHandler.addUserWithoutPhonebook(qrCodeHandler,
                            number, name, unused, _p)
            ).show();
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void replaceIps(Context context, String[] ips, DialogInterface _dialog, int _option)
    {
        // The scanned strings are passed as they stand, in scan order.
        MainActivityClass.getDatabase(context).recreateServerTable(ips);
        Toast.makeText(this.activity,
                this.activity.getString(R.string.qr_replaced_ips),
                Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("UnusedParameters")
    private void clearIps(Context context, DialogInterface _dialog, int _option)
    {
        // Shows the same toast text as replaceIps.
        MainActivityClass.getDatabase(context).resetServers();
        Toast.makeText(this.activity,
                this.activity.getString(R.string.qr_replaced_ips),
                Toast.LENGTH_LONG).show();
    }
}
