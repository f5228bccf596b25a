// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher): the hook called
// around keying a database when it is opened. The served AAR's native library cannot load on the
// JVM; this tree hands on to android.database.sqlite and does no encryption.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    /** Called on the opened database before the key is applied. */
    void preKey(SQLiteDatabase database);

    /** Called on the opened database after the key is applied. */
    void postKey(SQLiteDatabase database);
}
