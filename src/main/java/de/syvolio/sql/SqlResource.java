/*
 * Closeable type with no further members; SqlHandle extends it.
 */
package de.syvolio.sql;

import java.io.Closeable;

public interface SqlResource extends Closeable {
}
