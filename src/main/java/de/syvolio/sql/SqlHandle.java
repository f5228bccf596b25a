/*
 * An SqlResource subtype, and so Closeable, adding no members.
 */
package de.syvolio.sql;

public interface SqlHandle extends SqlResource {
}
