/*
 * Namespace holding only the empty nested Marker class.
 */
package de.syvolio.sql;

public interface SqlMarker {
	class Marker {}
}
