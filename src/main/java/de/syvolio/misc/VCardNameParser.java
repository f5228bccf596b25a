/*
 * Extracts a display name from vCard text: it takes the FN line, decodes quoted-printable content,
 * strips the property prefix and trims spaces and line ends. Without an FN line the whole input is
 * processed instead.
 */
package de.syvolio.misc;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Parser for vCards with quoted printable encoding.
 */
public class VCardNameParser {

	/**
	 * Parses a vCard and fetches the name.
	 * It recognizes/decodes quoted printable encoding. 
	 * 
	 * @param originData vCard
	 * @return Display name
	 */
	public static String parseName(String originData){

		String result = originData;
		
		String[] split = originData.split("\n");
		
		// The match is case-sensitive and a later FN line overwrites an earlier one, so the last
		// one wins.
		for(String line: split){
			if(line.startsWith("FN")){
				result = line;
			}
		}
		
		// parse
        try{

        	if (result.toUpperCase(Locale.getDefault()).contains("ENCODING")) {
				// Splits case-insensitively and decodes only the text after the first marker; for
				// "FN;ENCODING=QUOTED-PRINTABLE:J=20Doe" this gives "J Doe", which no longer
				// starts with FN, so the prefix strip below is skipped.
				String[] parts = result.split("(?i)QUOTED-PRINTABLE:");
				if (parts.length > 1) {
					String line = parts[1];
					result = new String(QuotedPrintableCodec.decodeQuotedPrintable(line.getBytes()), StandardCharsets.UTF_8);
				}
			}
        } catch(DecoderException e){
        	e.printStackTrace();
        }

		// Keeps what follows the first colon; with no colon indexOf returns -1 and the whole
		// string stays.
		if (result.startsWith("FN")) {
			// FIXME remove \r\n ?
			result = result.substring(result.indexOf(':') + 1);
		}
		
		// trim
		while (result.endsWith(" ")) {
			result = trimSuffix(result, " ", "");
		}
		// The loops run in order, so "Doe\r\n" loses the newline first and then the carriage
		// return.
		while (result.endsWith("\n")){
			result = trimSuffix(result, "\n", "");
		}
		while (result.endsWith("\r")){
			result = trimSuffix(result, "\r", "");
		}
		while (result.startsWith(" ")){
			result = trimPrefix(result, " ", "");
		}
		
		// remove carriage return
		result = result.replaceAll("\\r","");

		// ready
		return result;
	}
	
	private static String trimPrefix(String s, String prefix, String replacement){

		if(!s.startsWith(prefix)) return s;
		
		// With the one-character prefix used here the end index equals s.length(), so only the
		// prefix is removed.
		return replacement + s.substring(prefix.length(), s.length() - prefix.length() + 1);
	}
	
	private static String trimSuffix(String s, String suffix, String replacement){

		if(!s.endsWith(suffix)) return s;
		
		return s.substring(0, s.length() - suffix.length()) + replacement;
	}
	
}
