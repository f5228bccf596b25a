package de.syvolio.keys;

import de.cytelin.secom.basics.SecomHelpers;

/**
 * Text forms of key bytes.
 */
public class KeyUtils {

    /**
     * Two lower-case hex digits per byte, joined by colons: {0x0a, 0xff} gives "0a:ff".
     */
    public static String toHex(byte[] bytes) {
        return SecomHelpers.toColonHex(bytes);
    }

    public static String formatFootprint(byte[] footprint) {
        return toHex(footprint);
    }

    /**
     * The database passphrase for the stored key bytes.
     */
    public static String deriveKey(byte[] keyBytes) {
        return toHex(keyBytes);
    }
}
