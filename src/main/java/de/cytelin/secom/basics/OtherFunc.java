/*
 * Static helpers that format bytes as colon-separated hex, compute a plane distance, pack a
 * latitude/longitude pair plus a trailing snippet into one fixed-width string for map markers,
 * hash device identifiers with SHA-256 and turn a stack trace into a string. getCoordString and
 * getMarkerOptionsFromCoordString rely on the same layout: ten characters of latitude, ten of
 * longitude, then the snippet.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class includes some extension functions
 * that are required by some classes
 *
 */
public class OtherFunc {

	public static String getHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			if (i > 0)
				sb.append(':');
			// Adding 0x100 always gives three hex digits, and substring(1) drops the leading 1, so
			// every byte becomes exactly two digits; e.g. {10, 255} yields "0a:ff".
			sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * Euklidischer Abstand zweier Punkte
	 */
	public static float pythagoras(float x1, float y1, float x2, float y2) {

		float ret = 0;

		try {
			ret = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		} catch (Exception ex) {
			AppLog.error("pythagoras", "sqrt", ex);
		}

		return ret;
	}

	public static String getCoordString(double pLatitude, double pLongitude,
			String pSnippet) {
		// Each coordinate is scaled to millionths of a degree and padded to ten characters; e.g.
		// latitude 52.5 becomes 52500000 and then "0052500000".
		return fillCoord((long) (pLatitude * 1E6)) +
				 fillCoord((long) (pLongitude * 1E6)) + pSnippet;
	}

	public static MarkerOptions getMarkerOptionsFromCoordString(String pString) {
		// Characters 0 to 9 hold the latitude, 10 to 19 the longitude, and the rest is the
		// snippet; input shorter than 20 characters makes substring throw.
		String snippet = pString.substring(20, pString.length());
		if (snippet == null || snippet.isEmpty())
			return new MarkerOptions().position(new LatLng(
					getCoord(pString.substring(0,10)),
					getCoord(pString.substring(10, 20))));
		return new MarkerOptions().position(new LatLng(
				getCoord(pString.substring(0,10)),
				getCoord(pString.substring(10, 20)))).snippet(snippet);
	}

	public static boolean containsMarkerOptionsFromCoordStringSnippet(String pString) {
		return pString.length() > 20;
	}

	private static double getCoord(String pCoord) {
		// Long.parseLong accepts a leading minus and leading zeros, so "-013400000" parses to
		// -13400000 and gives -13.4.
		return (double) Long.parseLong(pCoord) / 1E6;
	}

	private static String fillCoord(long pCoord) {
		String fueller = "";
		boolean minus = false;
		if (pCoord < 0) {
			minus = true;
			pCoord = pCoord * -1;
		}
		// A negative value gets one zero fewer, because the minus sign takes one of the ten
		// places; e.g. -13400000 has 8 digits, gets one zero and becomes "-013400000". A value
		// with more digits than the width gets no padding and gives a longer field.
		for (int i = 0; minus ? i < 9 -
			String.valueOf(pCoord).length() : i < 10 -
				String.valueOf(pCoord).length(); i++) {
			fueller += "0";
		}
		return (minus ? "-" : "") + fueller + String.valueOf(pCoord);
	}

	public static byte[] getPhoneId(TelephonyManager mngr, Context context) {

        byte[] pw = null;
        String baseId = "";

        // A failing lookup leaves baseId unchanged. This method appends the device id first and
        // ANDROID_ID second, the reverse of getPhonePassword, so for the same device the two
        // methods hash different strings.
        try { baseId += mngr.getDeviceId(); } catch (Exception e1) { /* nothing */ }
        try { baseId += Settings.Secure.getString(context.getContentResolver(),
        			Settings.Secure.ANDROID_ID); } catch (Exception e1) { /* nothing */ }

        if (baseId != "")
        {
            try
            {
                pw = OtherFunc.sha256(baseId);
            }
            catch (NoSuchAlgorithmException e1)
            {
                e1.printStackTrace();
            }
        }

        return pw;
	}


    public static byte[] getPhonePassword(Context pContextA)
    {
        byte[] pw = null;

        try
        {
        	TelephonyManager mngr = (TelephonyManager) pContextA.getSystemService(
        			Context.TELEPHONY_SERVICE);
        	Context context = pContextA.getApplicationContext();

            String baseId = "";

            try { baseId += Settings.Secure.getString(context.getContentResolver(),
            			Settings.Secure.ANDROID_ID); } catch (Exception e1) { /* nothing */ }
            try { baseId += mngr.getDeviceId(); } catch (Exception e1) { /* nothing */ }

            if (baseId != "")
            {
                    pw = OtherFunc.sha256(baseId);
            }

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return pw;
    }

    private static final byte[] sha256(String s) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset.
        digest.update(s.getBytes());
        return digest.digest();
    }

    public static String exceptionStacktrace(Throwable e) {
    	StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	e.printStackTrace(pw);
    	return sw.toString();
    }
}
