/*
 * Checked exception, without a message, that SocketCommand throws on malformed frames.
 */
package de.syvolio.protocol;

public class ProtocolException extends Exception {
    private static final long SERIAL_ID = -9214718716868425420L;
}
