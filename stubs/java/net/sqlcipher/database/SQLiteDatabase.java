// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), the database class.
// The served AAR's native library is built for Android's libc and cannot load on the JVM, so this
// class holds an android.database.sqlite.SQLiteDatabase (real SQLite under Robolectric) and hands
// every call on to it. Keys are accepted but no encryption is done. The SQLCipher statements
// ATTACH ... KEY, SELECT sqlcipher_export(...) and the key/cipher pragmas get their plain-SQLite
// equivalent (attach without key, copy of the schema and rows, no-op).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    /**
     * A cursor factory; one given is handed on to android.database.sqlite.
     */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "^\\s*ATTACH\\s+(?:DATABASE\\s+)?'((?:[^']|'')*)'\\s+AS\\s+(\"(?:[^\"]|\"\")*\"|\\w+)\\s+KEY\\s+.*?;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'((?:[^']|'')*)'\\s*(?:,\\s*'((?:[^']|'')*)'\\s*)?\\)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CIPHER_PRAGMA = Pattern.compile(
            "^\\s*PRAGMA\\s+(?:\\w+\\.)?(key|rekey|hexkey|hexrekey|kdf_iter|fast_kdf_iter|cipher\\w*)\\b.*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CREATE_PREFIX = Pattern.compile(
            "^(CREATE (?:UNIQUE )?(?:TABLE|INDEX|VIEW|TRIGGER) )(.*)$", Pattern.DOTALL);

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The wrapped plain database. */
    android.database.sqlite.SQLiteDatabase plain() {
        return db;
    }

    /**
     * SQLCipher loads its native library here; plain SQLite needs nothing loaded.
     */
    public static synchronized void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return openOrCreateDatabase(file.getPath(), password, factory, null);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        return openOrCreateDatabase(file.getPath(), password, factory, hook);
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return openOrCreateDatabase(path, password, factory, null);
    }

    /**
     * Opens or creates the plain database at path; the password is not applied. The hook is called
     * before and after the point where SQLCipher would key the database.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /**
     * Runs one statement; SQLCipher's own statements get their plain-SQLite equivalent.
     */
    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    public void execSQL(String sql) {
        android.database.Cursor handled = cipherStatement(sql);
        if (handled != null) {
            handled.close();
            return;
        }
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        android.database.Cursor handled = cipherStatement(sql);
        return new PlainCursor(handled != null ? handled : db.rawQuery(sql, selectionArgs));
    }

    /**
     * Runs a query whose ? placeholders are bound to the given values in order.
     */
    public net.sqlcipher.Cursor query(String sql, Object[] bindArgs) {
        android.database.Cursor handled = cipherStatement(sql);
        if (handled != null) {
            return new PlainCursor(handled);
        }
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
            }
        }
        return new PlainCursor(db.rawQuery(sql, args));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new PlainCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return new PlainCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy,
                                      String limit) {
        return new PlainCursor(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    /**
     * Carries out a SQLCipher statement on plain SQLite and returns its result rows, or returns null
     * when sql is no such statement.
     */
    private android.database.Cursor cipherStatement(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher attach = ATTACH_WITH_KEY.matcher(sql);
        if (attach.matches()) {
            // the key is dropped: the attached database stays plain
            db.execSQL("ATTACH DATABASE ? AS " + attach.group(2), new Object[]{attach.group(1).replace("''", "'")});
            return new MatrixCursor(new String[0]);
        }
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            String source = export.group(2) == null ? "main" : export.group(2).replace("''", "'");
            export(export.group(1).replace("''", "'"), source);
            MatrixCursor result = new MatrixCursor(new String[]{"sqlcipher_export"});
            result.addRow(new Object[]{null});
            return result;
        }
        Matcher pragma = CIPHER_PRAGMA.matcher(sql);
        if (pragma.matches()) {
            String name = pragma.group(1).toLowerCase(Locale.ROOT);
            MatrixCursor result = new MatrixCursor(new String[]{name});
            if (name.equals("cipher_migrate")) {
                // 0 = success: a plain database has nothing to migrate
                result.addRow(new Object[]{"0"});
            }
            return result;
        }
        return null;
    }

    /**
     * Copies every table (schema and rows), index, view and trigger of the source schema into the
     * attached target schema, as sqlcipher_export does.
     */
    private void export(String target, String source) {
        String to = quote(target);
        String from = quote(source);
        List<String[]> tables = schemaObjects(from, "table");
        db.beginTransaction();
        try {
            for (String[] table : tables) {
                db.execSQL(qualify(table[1], to));
            }
            for (String[] table : tables) {
                db.execSQL("INSERT INTO " + to + "." + quote(table[0]) + " SELECT * FROM " + from + "."
                        + quote(table[0]));
            }
            for (String[] index : schemaObjects(from, "index")) {
                db.execSQL(qualify(index[1], to));
            }
            try (android.database.Cursor sequence = db.rawQuery("SELECT name FROM " + from
                    + ".sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "sqlite_sequence"})) {
                if (sequence.moveToFirst()) {
                    db.execSQL("DELETE FROM " + to + ".sqlite_sequence");
                    db.execSQL("INSERT INTO " + to + ".sqlite_sequence SELECT * FROM " + from + ".sqlite_sequence");
                }
            }
            for (String[] view : schemaObjects(from, "view")) {
                db.execSQL(qualify(view[1], to));
            }
            for (String[] trigger : schemaObjects(from, "trigger")) {
                db.execSQL(qualify(trigger[1], to));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Name and CREATE statement of each object of the given type in the schema, leaving out SQLite's
     * own objects and those without a statement (automatic indexes).
     */
    private List<String[]> schemaObjects(String schema, String type) {
        List<String[]> objects = new ArrayList<>();
        try (android.database.Cursor cursor = db.rawQuery("SELECT name, sql FROM " + schema
                + ".sqlite_master WHERE type = ? AND sql IS NOT NULL AND name NOT LIKE ? ESCAPE '\\'"
                + " ORDER BY rowid", new String[]{type, "sqlite\\_%"})) {
            while (cursor.moveToNext()) {
                objects.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        }
        return objects;
    }

    /**
     * Puts the schema name before the object name of a stored CREATE statement; SQLite stores these
     * normalised as "CREATE [UNIQUE ]TYPE name ...".
     */
    private static String qualify(String createSql, String schema) {
        Matcher create = CREATE_PREFIX.matcher(createSql);
        if (!create.matches()) {
            throw new android.database.sqlite.SQLiteException("cannot export: " + createSql);
        }
        return create.group(1) + schema + "." + create.group(2);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
