package de.syvolio.database;

import android.database.Cursor;

import de.syvolio.sql.SqlDatabase;

import net.sqlcipher.database.SQLiteDatabase;

public class CursorUtils {
	/**
	 * Returns the int in the first column of the first row, or 0 if the query gave no cursor.
	 */
	public static int queryInt(SqlDatabase db, String query) {
		// No bind arguments are passed, so the query text must contain no ? placeholders.
		final Cursor cursor = db.query(query, new String[] {});
		final int result;
		if (cursor != null) {
			try {
				// Only the first column of the first row is read; any further rows are ignored.
				final int col = 0;
				result = cursor.moveToFirst() ? cursor.getInt(col) : 0;
			} finally {
				// The cursor is closed here, so callers only ever receive the value.
				cursor.close();
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns the string in the first column of the first row, or "" if the query gave no cursor.
	 */
	public static String queryString(SQLiteDatabase database, String sql) {
		// No bind arguments are passed, so the text must contain no ? placeholders.
		final Cursor cursor = database.query(sql, new String[]{});
		final String result;
		if (cursor != null) {
			final int col = 0;
			result = cursor.moveToFirst() ? cursor.getString(col) : "";
			cursor.close();
		} else {
			result = "";
		}
		return result;
	}
}
