package de.syvolio.codec;

import android.util.Base64;

/**
 * Decodes the payload of a premium code, which is URL-safe Base64.
 */
public class Decoder {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.URL_SAFE);
    }
}
