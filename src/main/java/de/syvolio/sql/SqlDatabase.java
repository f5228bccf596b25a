/*
 * Closeable source of Cursors from a query string plus Object arguments.
 */
package de.syvolio.sql;

import android.database.Cursor;

import java.io.Closeable;

public interface SqlDatabase extends Closeable {

	Cursor query(String query, Object[] positions);

}
