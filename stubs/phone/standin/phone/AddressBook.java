/*
 * The phone's address book: the contacts provider (ContactsContract) the app reads, holding the
 * contacts a script adds (contact <number> <name>). It answers with phone rows (_id, display name,
 * number, contact id) for any contacts address; selections are not applied.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressBook extends ContentProvider {

    private static final List<String> COLUMNS = Arrays.asList(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID);
    private static final List<Object[]> rows = new ArrayList<>();

    /** Adds a contact; the first one puts the address book on the phone. */
    static void add(String name, String number) {
        if (rows.isEmpty()) Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        rows.add(new Object[]{rows.size() + 1, name, number, rows.size() + 1});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int at = COLUMNS.indexOf(columns[i]);
                values[i] = at >= 0 ? row[at] : null;
            }
            cursor.addRow(values);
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
}
