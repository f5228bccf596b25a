/*
 * Strips whitespace from string ends. The regex \s matches fewer characters than trim, which
 * removes every char up to U+0020.
 */
package de.cytelin.secom.basics;

public class TextUtils {
	public static String removeLeadingWhitespaces(String string) {
		String ret = string.replaceAll("^\\s+", "");
		return ret;
	}

	public static String removeTrailingWhitespaces(String string) {
		String ret = string.replaceAll("\\s+$", "");
		return ret;
	}
	
	public static String removeLeadingAndTrailingWhitespaces(String string) {
		String ret = string.trim();
		return ret;
	}
}
