/*
 * Removes whitespace from both ends of a string, only from its end, or only from its start.
 */
package de.cytelin.secom.basics;

public class StringTrimmer {

	static String trimBoth(String value) {
		return value.trim();
	}

	public static String trimTrailing(String value) {
		return value.replaceAll("\\s+$", "");
	}

	public static String trimLeading(String value) {
		return value.replaceAll("^\\s+", "");
	}

}
