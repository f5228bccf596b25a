// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher): wraps the cursors of
// android.database.sqlite as net.sqlcipher.Cursor. The served AAR's native library cannot load on
// the JVM; this tree hands on to android.database.sqlite and does no encryption.
package net.sqlcipher.database;

import android.database.CursorWrapper;

/**
 * A plain SQLite cursor seen through SQLCipher's cursor type.
 */
class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {

    PlainCursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
