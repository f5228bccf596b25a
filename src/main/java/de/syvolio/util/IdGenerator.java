package de.syvolio.util;

/**
 * Random ids of letters and digits.
 */
public class IdGenerator {

    public static String generate(int length) {
        return RandomText.generate(length);
    }
}
