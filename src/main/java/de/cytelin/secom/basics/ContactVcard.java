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
			String[] parts = vCard.split("QUOTED-PRINTABLE:");
			if(vCard.toUpperCase(Locale.getDefault()).contains("ENCODING") && parts.length > 1){
				// Decodes the text after "QUOTED-PRINTABLE:" as UTF-8.
				vCard = new String( QuotedPrintableCodec.decodeQuotedPrintable(parts[1].getBytes() ), Charset.forName("UTF-8"));
			}
		} catch (DecoderException e) {  e.printStackTrace(); }
		 
		// Drops the "FN" property name and any parameters up to the first ':', and a trailing \r,
		// which with CRLF line ends is left by splitting on \n.
		if(vCard.startsWith("FN")){
			vCard = vCard.substring(vCard.indexOf(':')+1);
			if(vCard.endsWith("\r")){ vCard = vCard.substring(0, vCard.length()-1); }
		}
		return vCard;
	}
 
}
