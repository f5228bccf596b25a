/*
 * Maps 25 keys in order to one Emoji each and to a one-letter label running from A to Y. getLabel
 * and getDisplay both return that same label. getResId defers to the Emoji's getIconResId, so a
 * key shows the emoji's alternate id whenever that id is nonzero.
 */
package de.syvolio.chat;

public enum SmileyKey {
    Pin1(Emoji.S_00, "A"),
    Pin2(Emoji.S_2a, "B"),
    Pin3(Emoji.S_0d, "C"),
    Pin4(Emoji.S_3b, "D"),
    Pin5(Emoji.S_0f, "E"),
    Pin6(Emoji.S_3d, "F"),
    Pin7(Emoji.S_1b, "G"),
    Pin8(Emoji.S_4b, "H"),
    Pin9(Emoji.S_02, "I"),
    Pin10(Emoji.S_4c, "J"),
    Pin11(Emoji.S_3f, "K"),
    Pin12(Emoji.S_4e, "L"),
    Pin13(Emoji.S_42, "M"),
    Pin14(Emoji.S_47, "N"),
    Pin15(Emoji.S_46, "O"),
    Pin16(Emoji.S_36, "P"),
    Pin17(Emoji.S_29, "Q"),
    Pin18(Emoji.S_39, "R"),
    Pin19(Emoji.S_28, "S"),
    Pin20(Emoji.S_34, "T"),
    Pin21(Emoji.S_24, "U"),
    Pin22(Emoji.S_07, "V"),
    Pin23(Emoji.S_16, "W"),
    Pin24(Emoji.S_49, "X"),
    Pin25(Emoji.S_17, "Y"),
    ;

    private final Emoji emoji;
    private final String label;

    SmileyKey(Emoji emoji, String label) {
        this.emoji = emoji;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplay() {
        return label;
    }

    public int getResId() {
        return emoji.getIconResId();
    }
}
