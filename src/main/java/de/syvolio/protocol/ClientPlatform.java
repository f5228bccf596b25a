/*
 * Enumerates client platforms, each with a numeric wire code, a one-letter tag and a VoIP flag;
 * fromCode and fromLetter look a platform up by either key and return null when none matches.
 */
package de.syvolio.protocol;

public enum ClientPlatform {
    android(0, 'A', false),
    blackberry(1, 'B', false),
    ios(2, 'I', false),
    windows(3, 'W', false),
    ios_voip(4, 'V', true);

    private byte code;
    private char letter;
    private boolean voip;

    ClientPlatform(int code, char letter, boolean voip) {
        this.code = (byte) code;
        this.letter = letter;
        this.voip = voip;
    }

    public static ClientPlatform fromCode(byte code) {
        for (ClientPlatform platform : values()) {
            if (platform.code == code) {
                return platform;
            }
        }
        return null;
    }

    public static ClientPlatform fromLetter(char letter) {
        for (ClientPlatform platform : values()) {
            if (platform.letter == letter) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Compares stored codes, and since each constant has its own code this matches only the same
     * platform.
     */
    public boolean sameCodeAs(ClientPlatform platform) {
        return code == platform.code;
    }

    public char getLetter() {
        return letter;
    }

    public boolean isVoip() {
        return voip;
    }

}
