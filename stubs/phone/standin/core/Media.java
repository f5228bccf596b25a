/*
 * Attachments in phone scripts (see Network) and the core's side of sending a video (see Core).
 *
 * Script lines: file <name> [text] (a file lies in the phone's Download folder: the text, or a few
 * bytes); pickfile <name> (in the app the app opened for a result, the person picks that file);
 * pickcontact <name> (in the phone's contact picker the person picks that contact); position <lat>
 * <lon> (the phone's location); place <name> <lat> <lon> (a place the phone's geocoder finds);
 * mappress <lat> <lon> (a long press on the map there); map (prints what the map shows); speak (the person speaks into the phone: from now on the microphone hears a tone, as much of it
 * as the phone's clock lets pass).
 * A video the app sends is stored at once as compressing (-40); the core compresses it through the
 * app's IFiles.compressVideo on a thread of its own, the transcoder's progress reaching the app's
 * compression status; a video the transcoder cannot read goes as it is. Then the server and the
 * peer confirm it as for any message.
 */
package standin.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.cytelin.secom.wrapper.cp2psl.IUser;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.phone.Phone;

public final class Media {

    private Media() {}

    /** The phone's Download folder. */
    public static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** `file <name> [text]`: a file in the phone's Download folder. */
    public static File file(String arg) {
        String[] a = arg.trim().split("\\s+", 2);
        File file = new File(downloads(), a[0]);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), (a.length > 1 ? a[1] : "file " + a[0]).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** `pickfile <name>`: the picker (gallery, camera, files) the app opened returns that file. */
    public static void pickFile(Phone phone, String name) {
        File file = new File(downloads(), name.trim());
        if (!file.exists()) throw new IllegalStateException("no such file on the phone: " + name);
        phone.answer(new Intent().setData(Uri.fromFile(file)));
    }

    /** Chat.SendChatMessageVid: stored as compressing, compressed on the core's thread, then sent. */
    static boolean sendVideo(long chatId, String fileName) {
        IUser user = Core.db.getUserByID((int) chatId);
        if (user == null || fileName == null || !new File(fileName).exists()) return false;
        String out = Core.folder.chatVideo() + "/" + Core.now() + ".mp4";
        long id = ShadowChat.store(user, out, 32, -40);
        if (id < 0) return false;
        new Thread(() -> {
            if (Core.files.compressVideo(fileName, out, 0, id, 1).isEmpty()) {
                try { // the transcoder could not read it: the video goes as it is
                    Files.copy(new File(fileName).toPath(), new File(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    Core.later(0, () -> ShadowChat.confirm(null, user, id, 4));
                    return;
                }
            }
            ShadowChat.confirmLater(user, id);
        }, "core-video").start();
        return true;
    }

    /** `speak`: the microphone (Robolectric's audio source) hears a 440 Hz tone, 16 kHz PCM16, in the phone's time. */
    public static void speak() {
        java.util.Map<android.media.AudioRecord, ShadowAudioRecord.AudioRecordSource> heard = new java.util.WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> heard.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            final long start = SystemClock.uptimeMillis();
            long heard; // bytes

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if ((SystemClock.uptimeMillis() - start) * 32 < heard + size) {
                    try {
                        Thread.sleep(5); // nothing more said yet in the phone's time
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    long n = (heard + i) / 2;
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                heard += size;
                return size;
            }
        }));
    }

    /** Send*MessagePic: the core sends the picture compressed into the chat pictures' folder. */
    static String chatPicture(String fileName) {
        return Core.files.compressPicture(fileName, Core.folder.chatPicture() + "/" + Core.now() + ".jpg");
    }

    /** Send*MessageAud: the core adds the length in seconds (160-byte Opus blocks of 40 ms). */
    static String withSeconds(String fileName) {
        return fileName == null ? null : fileName + "#" + Math.round(new File(fileName).length() / 160 / 25.0);
    }

    /** `pickcontact <name>`: the contact picker returns the contact's uri (Contacts.CONTENT_URI/<id>). */
    public static void pickContact(Phone phone, String name) {
        try (android.database.Cursor c = phone.app().getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                if (name.trim().equals(c.getString(c.getColumnIndexOrThrow(android.provider.ContactsContract.Contacts.DISPLAY_NAME)))) {
                    long id = c.getLong(c.getColumnIndexOrThrow(android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    phone.answer(new Intent().setData(android.content.ContentUris.withAppendedId(
                            android.provider.ContactsContract.Contacts.CONTENT_URI, id)));
                    return;
                }
            }
        }
        throw new IllegalStateException("no such contact on the phone: " + name);
    }

    /** Send*MessageVcard: the core keeps the card as a file of the chat's vCards and sends that. */
    static String vcardFile(String vcard) {
        File file = new File(Core.folder.chatVCards(), Core.now() + ".vcf");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), vcard.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    /** Send*MessageFile: the core keeps a copy among the chat's files and sends that. */
    static String chatFile(String fileName) {
        if (fileName == null || !new File(fileName).exists()) return null;
        File copy = new File(Core.folder.chatFiles(), new File(fileName).getName());
        try {
            copy.getParentFile().mkdirs();
            Files.copy(new File(fileName).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return copy.getPath();
    }

    /** The map steps, answered by the phone's Play services (standin.phone.PlayServices). */
    public static void map(Phone phone, String step, String arg) {
        String[] a = arg.trim().split("\\s+");
        int n = a.length;
        switch (step) {
            case "position": standin.phone.PlayServices.setPosition(Double.parseDouble(a[0]), Double.parseDouble(a[1])); break;
            case "place":
                standin.phone.PlayServices.addPlace(String.join(" ", java.util.Arrays.copyOf(a, n - 2)),
                        Double.parseDouble(a[n - 2]), Double.parseDouble(a[n - 1]));
                break;
            case "mappress":
                try {
                    standin.phone.PlayServices.longPress(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                phone.settle();
                break;
            default: System.out.print(standin.phone.PlayServices.describe());
        }
    }
}
