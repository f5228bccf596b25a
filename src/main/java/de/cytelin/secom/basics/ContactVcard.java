package de.cytelin.secom.basics;

import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class ContactVcard {
	
	/**
	 * Keeps the last line starting with "FN". Without one, the whole vCard text goes through the
	 * steps below.
	 */
	public static String getFullName(String vCard){ 
		
		for(String x: vCard.split("\n")){
			if(x.startsWith("FN")){ vCard = x; }
		}
		 
		try {
			if(vCard.toUpperCase(Locale.getDefault()).contains("ENCODING")){
				// Decodes the text after "QUOTED-PRINTABLE:" as UTF-8.
				vCard = new String( QuotedPrintableCodec.decodeQuotedPrintable(vCard.split("QUOTED-PRINTABLE:")[1].getBytes() ), Charset.forName("UTF-8"));
			}
		} catch (DecoderException e) {  e.printStackTrace(); }
		 
		// Drops the 3-character "FN:" prefix and the last character, which with CRLF line ends is
		// the \r left by splitting on \n.
		if(vCard.startsWith("FN")){ vCard = vCard.substring(3, vCard.length()-1); }
		return vCard;
	}
 
}
