/*
 * Maps 25 PIN positions, each to an ESmiley picture and a letter from A through Y, so that a PIN
 * entered by tapping images can be turned into a string of letters. getResId supplies the image
 * through the smiley's pre-resource id. getPassValue and getAlphabet both return the same letter.
 */
package de.cytelin.secom.smiley;

public enum EEmojiPin {

	Pin1(ESmiley.S_00, "A"), Pin2(ESmiley.S_2a, "B"), Pin3(ESmiley.S_0d, "C"), Pin4(
			ESmiley.S_3b, "D"), Pin5(ESmiley.S_0f, "E"), Pin6(ESmiley.S_3d,
			"F"), Pin7(ESmiley.S_1b, "G"), Pin8(ESmiley.S_4b, "H"), Pin9(
			ESmiley.S_02, "I"), Pin10(ESmiley.S_4c, "J"), Pin11(ESmiley.S_3f,
			"K"), Pin12(ESmiley.S_4e, "L"), Pin13(ESmiley.S_42, "M"), Pin14(
			ESmiley.S_47, "N"), Pin15(ESmiley.S_46, "O"), Pin16(ESmiley.S_36,
			"P"), Pin17(ESmiley.S_29, "Q"), Pin18(ESmiley.S_39, "R"), Pin19(
			ESmiley.S_28, "S"), Pin20(ESmiley.S_34, "T"), Pin21(ESmiley.S_24,
			"U"), Pin22(ESmiley.S_07, "V"), Pin23(ESmiley.S_16, "W"), Pin24(
			ESmiley.S_49, "X"), Pin25(ESmiley.S_17, "Y");

    private ESmiley smiley;
    private String alphabetic;

    public int getResId() {
        return smiley.getPreRessourceId();
    }

    public String getPassValue() {
        return getAlphabet();
    }

    public String getAlphabet() {
        return alphabetic;
    }

    EEmojiPin(ESmiley smiley, String alphabetic) {
        this.smiley = smiley;
        this.alphabetic = alphabetic;
    }
}
