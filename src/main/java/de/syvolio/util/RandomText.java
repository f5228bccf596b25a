/*
 * Builds random strings by drawing each character on its own from 62 letters and digits with one
 * shared SecureRandom.
 */
package de.syvolio.util;

import java.security.SecureRandom;

/**
 * Random letters and digits.
 */
public class RandomText {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A length of zero gives an empty string, and a negative length makes the StringBuilder
     * constructor throw.
     */
    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }
}
