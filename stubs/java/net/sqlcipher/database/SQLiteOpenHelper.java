// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), the open helper.
// The served AAR's native library is built for Android's libc and cannot load on the JVM, so this
// helper hands on to android.database.sqlite.SQLiteOpenHelper (real SQLite under Robolectric) and
// gives its databases out as net.sqlcipher SQLiteDatabase. Passwords are accepted but no
// encryption is done; a hook is called where SQLCipher would key the database.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final String name;
    private final SQLiteDatabaseHook hook;
    private final Opener opener;
    private SQLiteDatabase current;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        this.name = name;
        this.hook = hook;
        this.opener = new Opener(context, name, factory, version);
    }

    /**
     * The plain helper doing the opening; each of its callbacks goes to this helper.
     */
    private final class Opener extends android.database.sqlite.SQLiteOpenHelper {

        Opener(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            // SQLCipher keys the database right after opening it, before the version checks
            if (hook != null) {
                SQLiteDatabase database = wrap(db);
                hook.preKey(database);
                hook.postKey(database);
            }
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }

    /**
     * One wrapper per opened plain database, so the callbacks and the caller see the same object.
     */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.plain() != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(opener.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return wrap(opener.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return wrap(opener.getReadableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        return wrap(opener.getReadableDatabase());
    }

    public synchronized void close() {
        opener.close();
        current = null;
    }

    public String getDatabaseName() {
        return name;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version "
                + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
