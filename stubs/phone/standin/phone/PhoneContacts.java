/*
 * The phone's contacts app, played under Robolectric: a contacts provider ("com.android.contacts")
 * that answers queries of the phone numbers (CommonDataKinds.Phone), contacts and raw contacts
 * from the entries a script or test puts in. One contact has one number here; its lookup key is
 * its id, and its vCard is served under Contacts.CONTENT_VCARD_URI/<lookup key>.
 */
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacts extends ContentProvider {

    private static final List<String[]> entries = new ArrayList<>();
    private static android.content.Context installedFor;

    /** Puts a contact with one number into the phone's contacts. */
    public static synchronized void add(String name, String number) {
        if (installedFor != RuntimeEnvironment.getApplication()) { // a new phone
            entries.clear();
            Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
            installedFor = RuntimeEnvironment.getApplication();
        }
        entries.add(new String[]{name, number});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] all = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        String[] columns = projection != null ? projection : all;
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean oneContact = uri.getPathSegments().size() == 2 && "contacts".equals(uri.getPathSegments().get(0));
        for (int i = 0; i < entries.size(); i++) {
            if (oneContact && !uri.getLastPathSegment().equals(String.valueOf(1 + i))) continue; // Contacts.CONTENT_URI/<id>
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case Phone._ID: row[c] = 100 + i; break;      // the data row
                    case Phone.CONTACT_ID: row[c] = 1 + i; break; // the contact
                    case Phone.DISPLAY_NAME: row[c] = entries.get(i)[0]; break;
                    case Phone.NUMBER: row[c] = entries.get(i)[1]; break;
                    case ContactsContract.Contacts.LOOKUP_KEY: row[c] = String.valueOf(1 + i); break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The contact's vCard (Contacts.CONTENT_VCARD_URI/<lookup key>), as the contacts app exports it. */
    @Override
    public synchronized android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        String key = uri.getLastPathSegment();
        int i = key == null || !key.matches("\\d+") ? -1 : Integer.parseInt(key) - 1;
        if (!uri.toString().startsWith(ContactsContract.Contacts.CONTENT_VCARD_URI.toString()) || i < 0 || i >= entries.size()) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        String[] e = entries.get(i);
        // a name beyond ASCII goes quoted-printable, as vCard 2.1 writes it
        boolean ascii = e[0].chars().allMatch(ch -> ch < 128);
        String name = ascii ? ":" + e[0] : ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + new String(
                org.apache.commons.codec.net.QuotedPrintableCodec.encodeQuotedPrintable(null,
                        e[0].getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.US_ASCII);
        String vcard = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN" + name + "\r\nTEL;CELL:" + e[1] + "\r\nEND:VCARD\r\n";
        try {
            java.io.File file = java.io.File.createTempFile("contact", ".vcf");
            java.nio.file.Files.write(file.toPath(), vcard.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (java.io.IOException ex) {
            throw new java.io.FileNotFoundException(ex.getMessage());
        }
    }
}
