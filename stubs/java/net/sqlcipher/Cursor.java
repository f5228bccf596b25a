// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), net.sqlcipher.Cursor.
// The served AAR's native library cannot load on the JVM, so this tree hands every call on to
// android.database.sqlite (real SQLite under Robolectric). No encryption is done.
package net.sqlcipher;

/**
 * The cursor type SQLCipher's query methods return; it is an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
