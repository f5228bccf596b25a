/*
 * Represents a chat contact, or the local user when id is 0, and keeps certificate, status text,
 * avatar and display name in step with the server and the address book. updateVcard and
 * forceUpdateVcard both go through updateVcardBack, which asks the connection service for a vCard.
 * Results arrive in newVCard, or in a lambda for the local user, and they stamp static per-id time
 * maps that limit requests to one per hour. Online, composing and last-activity state is read from
 * the user table on each call, not cached. A missing certificate is first loaded from the database
 * and then requested from the server.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import de.syvolio.R;
import de.syvolio.phone.PhoneNumberFormatter;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basic.StaticValues;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.wrapper.cdtl.IVCardEventListener;
import de.cytelin.secom.wrapper.cdtl.VCard;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.crypto.SyvolioCertificate;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ChatUser extends IUser implements IVCardEventListener {
    private final String number;
    private long certTimestamp;
    private String statustext;
    private long vCardTimestamp;

    /**
     * Static, so it is shared by all instances: user id to the time of the last received vCard.
     * Normal updates within an hour of it are skipped.
     */
    private static final SparseArray<Long> lastUserUpdate = new SparseArray<>();

    /**
     * Same per-id timing as above, but only for forced updates, which have their own one-hour
     * limit.
     */
    private static final SparseArray<Long> lastForcedUserUpdate = new SparseArray<>();
    private static SimpleDateFormat formater = null;
    /**
     * Set when a forced request is sent for a non-zero id, so that newVCard also stamps the
     * forced-update map.
     */
    private boolean isForced = false;

    public enum EUserAccessibility {
        INVISIBLE(0), NORMAL(10), DELETED(20), BLOCKED(30);
        private final int accessibility;

        EUserAccessibility(int i) {
            accessibility = i;
        }

        public static EUserAccessibility getUserAccessibility(int access) {
            for (EUserAccessibility ua : EUserAccessibility.values()) {
                // With an int argument this resolves to equals(int), which compares the stored
                // value. An unknown value such as 15 matches nothing and yields null.
                if (ua.equals(access)) {
                    return ua;
                }
            }
            return null;
        }

        public boolean equals(int i) {
            return accessibility == i;
        }

        public boolean equals(EUserAccessibility eu) {
            return accessibility == eu.accessibility;
        }

        public int getAccessibility() {
            return accessibility;
        }
    }

    /**
     * May be null. The getters below substitute NORMAL in that case.
     */
    private EUserAccessibility accessibility;

    private SyvolioCertificate certificate = null;
    private IVCardEventListener vCardEventListener = null;

    /**
     * Konstruktor für den eigenen Benutzer
     */
    public ChatUser(Context c) {
        // Id 0 marks the local user. updateVcardBack and requestCertificate branch on it, and no
        // certificate is loaded here.
        id = 0;
        name = "ME";
        number = SeComPrefs.getUsername(c);
        statustext = SeComPrefs.getStringPrefOrDefault(c, c.getString(R.string.pref_my_status_key), "");
        avatarFile = SeComPrefs.getStringPrefOrDefault(c, c.getString(R.string.pref_my_pic_key), null);
    }

    public ChatUser(int id, String number, String name, String certBase64, long certTimestamp, String avatarFile, String statustext, long vCardTimestamp, EUserAccessibility accessibility) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.certTimestamp = certTimestamp;
        try {
            this.certificate = new SyvolioCertificate(certBase64);
        } catch (Exception e) {
            this.certificate = null;
            // Runs after id has been assigned above, because requestCertificate skips id 0.
            // Timestamp 0 is sent since no certificate is held.
            if (!requestCertificate(SeComApplication.appContext, this.number, 0)) {
                AppLog.log("ChatUser", "could not get certificate");
            }
        }
        this.avatarFile = avatarFile;
        this.statustext = statustext;
        this.vCardTimestamp = vCardTimestamp;
        this.accessibility = accessibility;
    }

    /**
     * True when the stored name is just the formatted number, meaning no address-book name is
     * known. Null input or a formatter exception gives false.
     */
    public static boolean unknownName(String phonenumber1, String contactName1) {
        try {
            if (contactName1 != null && phonenumber1 != null)
                return contactName1.equals(PhoneNumberFormatter.format(phonenumber1));
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Looks up the address-book name and writes it to the user table in one of three ways. If the
     * lookup equals the stored name and is not the raw number, it is stored with contact id 0. If
     * the lookup returns the raw number, the formatted number is stored and returned. Otherwise
     * the name is stored with the address-book contact id. On failure the lookup result is
     * returned, then the stored name, then "".
     */
    public static String updateAdressbookName(Context c, int id, String contactName1, String phonenumber1) {
        String name = null;

        try {

            name = PhoneNumbers.getContactName(SeComApplication.appContext, phonenumber1);
            if (contactName1.equals(name) && !phonenumber1.equals(name)) {
                MainActivityClass.getDatabase(null).getUserTable().updateUserName(id, 0, name, phonenumber1);
            } else if (name.equals(phonenumber1)) {
                try {
                    MainActivityClass.getDatabase(null).getUserTable().updateUserName(id, 0, PhoneNumberFormatter.format(name), phonenumber1);
                    return PhoneNumberFormatter.format(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return contactName1;
                }
            } else {
                MainActivityClass.getDatabase(null).getUserTable().updateUserName(id, PhoneNumbers.getContactId(c, phonenumber1), name, phonenumber1);
            }
            return name;
        } catch (Exception e) {
            if (name != null) {
                return name;
            }
            if (contactName1 != null) {
                return contactName1;
            }
        }
        return "";
    }

    private long composingTimestamp() {
        return MainActivityClass.getDatabase(null).getUserTable().getComposing(getId());
    }

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getFormater() {
        if (formater == null) {
            formater = new SimpleDateFormat("HH:mm dd.MM.yy");
            formater.setTimeZone(TimeZone.getDefault());
        }
        return formater;
    }

    private boolean isCertificateNotAvailable() {
        return MainActivityClass.getDatabase(SeComApplication.appContext).getUserTable().isCertificateUnavailable(getPhonenumber());
    }

    private long onlineTimestamp() {
        return MainActivityClass.getDatabase(null).getUserTable().getOnline(getId());
    }

    /**
     * Asks the server only for non-local users when the connection service exists and the table
     * does not mark the certificate as unavailable. In every other case it returns false.
     */
    private boolean requestCertificate(Context context, String phoneNumber, long timestamp) {
        if (this.id != 0) {
            AppLog.log("ChatUser", "this ID = " + this.id);

            ServerConnectionService service = MainActivityClass.getConnectionService();
            if (service != null && !isCertificateNotAvailable()) {
                AppLog.log("ChatUser", "certRequest SUCCESS");
                return service.requestCertificate(context, phoneNumber, timestamp);
            } else {
                AppLog.log("ChatUser", "certRequest Fail");
            }
        }
        return false;
    }

    private boolean unknownCert() {
        return certificate == null ||
                certificate.getBase64EncodedString() == null ||
                certificate.getBase64EncodedString().isEmpty();
    }

    private void updateCertificate() {
        if (!requestCertificate(SeComApplication.appContext, number, certTimestamp)) {
            AppLog.log("ChatUser", "could not update certificate");
        }
    }

    private void updateVcardBack(Context c, IVCardEventListener eventListener, boolean isMe) {
        ServerConnectionService service = MainActivityClass.getConnectionService();
        if (service == null) {
            return;
        } else if (!isMe && (lastUserUpdate.get(getId()) != null && lastUserUpdate.get(getId()) >= System.currentTimeMillis() - StaticValues.HOUR_MILLIS)) {
            AppLog.debug("updateVcard", "blocked");
            return;
        } else {
            AppLog.debug("updateVcard", "done");
            vCardEventListener = eventListener;
            if (id == 0) {
                // The local user is requested with an empty number. The lambda updates status and
                // avatar directly, clears the one-shot listener and stamps the time maps.
                service.getVCard(SeComApplication.appContext, "", card -> {
                    statustext = card.getStatusText();
                    avatar = ImageUtils.bytesToBitmap(card.getAvatar());
                    if (vCardEventListener != null)
                        vCardEventListener.newVCard(card);
                    vCardEventListener = null;

                    lastUserUpdate.put(getId(), System.currentTimeMillis());
                    if (isMe) {
                        lastForcedUserUpdate.put(getId(), System.currentTimeMillis());
                    }
                });
            } else {
                if (isMe) {
                    isForced = true;
                }
                // Forced requests send 0 for both the vCard and the last-activity timestamps, and
                // normal ones send the stored values. Passing this routes the reply to newVCard.
                service.getVCard(SeComApplication.appContext, number, isMe ? 0 : this.vCardTimestamp, !isMe ? lastActivityTimestamp() : 0, this, isMe);
                // Each contact request also refreshes the certificate and the address-book name.
                updateCertificate();
                name = updateAdressbookName(c, id, name, number);
            }
        }
    }

    public boolean deleteVcardImage() {
        ServerConnectionService service = MainActivityClass.getConnectionService();
        if (service != null) {
            if (service.deleteVCardImage(SeComApplication.appContext)) {
                // The local profile picture file is deleted only after the server confirms
                // deletion of the vCard image.
                return Files.deleteFile(FileLocation.FileType.PROFILPIC.getPath(SeComApplication.appContext) + "/0" + "me" + ".jpg");
            }
        }
        return false;
    }

    public boolean equals(String number) {
        return this.number.equals(number);
    }

    public void forceUpdateVcard(Context c, IVCardEventListener eventListener) {
        // Forced updates are limited per id to one an hour through lastForcedUserUpdate.
        if ((lastForcedUserUpdate.get(getId()) == null || lastForcedUserUpdate.get(getId()) < System.currentTimeMillis() - StaticValues.HOUR_MILLIS)) {
            updateVcardBack(c, eventListener, true);
        }
    }

    @Override
    public EUserAccessibility getAccessibility() {
        if (this.accessibility != null)
            return this.accessibility;
        else
            return EUserAccessibility.NORMAL;
    }

    public int getAccessibilityValue() {
        if (this.accessibility != null)
            return this.accessibility.getAccessibility();
        else
            return EUserAccessibility.NORMAL.getAccessibility();
    }

    public long getCertTimestamp() {
        return certTimestamp;
    }

    public SyvolioCertificate getCertificate(Context context) {
        // A two-stage fallback: first the certificate stored in the database, then, if it is still
        // unknown, a server request. The value returned is whatever is held afterwards, which may
        // be null.
        if (unknownCert()) {
            try {
                this.certificate = new SyvolioCertificate(MainActivityClass.getDatabase(context).getUserTable().getCertificate(id));
            } catch (Exception e) {
                e.printStackTrace();
                certificate = null;
            }
        }

        if (unknownCert()) {
            requestNewCertificate();
        }
        return certificate;
    }

    @Override
    public String getCertificate() {
        try {
            // If no certificate is held, the dereference throws, the exception is caught and null
            // is returned.
            return getCertificate(SeComApplication.appContext).getBase64EncodedString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDescription() {
        return getStatustext();
    }

    @Override
    public String getIdentifier() {
        return number;
    }

    public String getLastActiv() {
        long lastActiv = lastActivityTimestamp();

        String date = "";
        if (lastActiv != 0) {
            // Despite its name, this is 12 hours ago. Older activity shows time and date, and
            // newer activity shows only HH:mm; for example, activity 3 hours ago gives just the
            // time. A stored 0 gives "" without the prefix.
            long today = System.currentTimeMillis() - 12 * 3600 * 1000;
            SimpleDateFormat s = getFormater();

            if (lastActiv < today) {
                date = s.format(new Timestamp(lastActiv));
            } else {
                date = s.format(new Timestamp(lastActiv)).substring(0, 5);
            }
        }
        if (!date.isEmpty()) {
            date = SeComResources.getStringRes(R.string.last_activ_prefix) + " " + date;
        }
        return date;
    }

    @Override
    public String getPhonenumber() {
        return number;
    }

    public String getStatustext() {
        if (this.statustext != null) {
            return this.statustext;
        }
        return "";
    }

    public long getVCardTimestamp() {
        return vCardTimestamp;
    }

    public boolean hasCertificate() {
        return certificate != null && certificate.getBase64EncodedString() != null && !certificate.getBase64EncodedString().isEmpty();
    }

    @Override
    public boolean isBlocked() {
        return getAccessibility() != null && this.getAccessibility().equals(EUserAccessibility.BLOCKED);
    }

    public boolean isComposing() {
        try {
            // Composing and online are stored as expiry times, so each is true only while that
            // time lies in the future. A lookup exception here gives false.
            return composingTimestamp() > System.currentTimeMillis();
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isOnline() {
        return onlineTimestamp() > System.currentTimeMillis();
    }

    @Override
    public long lastActivityTimestamp() {
        return MainActivityClass.getDatabase(null).getUserTable().getLastActivity(getId());
    }

    @Override
    public void newVCard(VCard card) {
        // Every result stamps the normal time map. The forced map is stamped only when the request
        // was flagged, and the flag is then reset.
        lastUserUpdate.put(getId(), System.currentTimeMillis());
        if (isForced) {
            lastForcedUserUpdate.put(getId(), System.currentTimeMillis());
            isForced = false;
        }
        statustext = card.getStatusText();
        avatar = ImageUtils.bytesToBitmap(card.getAvatar());
        if (vCardEventListener != null)
            vCardEventListener.newVCard(card);
    }

    @Override
    public void requestNewCertificate() {
        updateCertificate();
    }

    public void safeMyVcard(Bitmap bitmap, String status) {
        // The old bitmap is recycled only when it differs from the new one, then the thumbnail
        // bytes and the status are uploaded if the service exists.
        if (avatar != null && !AndroidUtils.equalsNullSafe(avatar, bitmap)) {
            avatar.recycle();
        }
        this.avatar = bitmap;
        this.statustext = status;
        ServerConnectionService service = MainActivityClass.getConnectionService();
        if (service != null) {
            service.safeVCard(SeComApplication.appContext, new VCard(ImageUtils.toThumbnailBytes(avatar), statustext));
        }
    }

    public boolean unknownName() {
        return unknownName(number, name);
    }

    public void updateVcard(Context c, IVCardEventListener vCardEventListener) {
        updateVcardBack(c, vCardEventListener, false);
    }
}
