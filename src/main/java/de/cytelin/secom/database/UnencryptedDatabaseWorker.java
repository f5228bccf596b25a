/*
 * Opens the chat database without a cipher key, ignoring the key argument, and tries once more
 * when the first attempt throws SQLiteException.
 */
package de.cytelin.secom.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.basics.AppLog;

import java.util.TimeZone;

public class UnencryptedDatabaseWorker extends DatabaseWorker {

	public UnencryptedDatabaseWorker(Context context) {
		super(context);
		AppLog.c("UnencDatabaseWorker", "UnencDatabaseWorker");
	}

	@Override
	public ChatDatabase open(String key) {
		if (database == null) {
			try {
				// The char[] cast selects the password overload with a null password; a second
				// failure propagates to the caller.
				database = getWritableDatabase((char[]) null);
			} catch (SQLiteException e) {
				database = getWritableDatabase((char[])null);
			}
			getDateTimeFormat().setTimeZone(TimeZone.getTimeZone("GSM"));
			initQueries(this);
		}
		return this;
	}
}
