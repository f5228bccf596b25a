/*
 * Copies an existing file into the shared MediaStore. The message content type picks the video or
 * images collection, a new entry named after the file is inserted, and the file's bytes are
 * streamed into that entry's output stream. A failed copy deletes the inserted entry, and the
 * return value tells whether the copy finished.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import de.cytelin.secom.SeComResources;
import de.cytelin.secom.messaging.impl.EMessagetype;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Copies a chat picture or video into the shared media collection, where galleries show it.
 */
public class MediaSaver {

    /**
     * @param contentType the message's content type; the video type goes to the video collection,
     *                    everything else to the pictures
     * @return true when the copy was written completely
     */
    public static boolean saveToGallery(Activity activity, String path, int contentType) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        boolean video = contentType == EMessagetype.CHAT_MESSAGE_VID.getContentType()
                || contentType == EMessagetype.GROUP_MESSAGE_VID.getContentType();

        String mimeType = null;
        String extension = Files.getExtension(path);
        if (extension != null) {
            // MimeTypeMap is keyed by lower-case extensions, so "IMG.JPG" is looked up as "jpg".
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        if (mimeType == null) {
            // A missing or unknown extension falls back to a default type that matches the chosen
            // collection.
            mimeType = video ? "video/mp4" : "image/jpeg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH exists only from Android 10 (Q). There the entry is filed under, for
        // example, the Pictures folder plus the app name; on older versions the media store
        // chooses the folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + SeComResources.getAppName());
        }
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = activity.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        // insert gives null when the provider refuses the entry; nothing was created then, so
        // nothing has to be removed.
        if (uri == null) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = resolver.openOutputStream(uri);
            if (out == null) {
                throw new IOException("no output stream for " + uri);
            }
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KiB chunks until read reports the end of the file with -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            AppLog.d("MediaSaver", "saveToGallery", e);
            // an incomplete entry is not left in the gallery
            resolver.delete(uri, null, null);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
