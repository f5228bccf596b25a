package de.cytelin.secom.basics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecomHelpers {
    /**
     * A body longer than the 20-character coordinate prefix from formatLocation carries a text
     * after the coordinates.
     */
    public static boolean hasTextSuffix( String body ) {
        return body.length() > 20;
    }

    public static String stackTraceToString( Throwable e ) {
        StringWriter sw = new StringWriter();
        e.printStackTrace( new PrintWriter( sw ) );
        return sw.toString();
    }

    /**
     * zero-pads the number to ten characters, a leading minus sign included
     */
    private static String padLocationNum( long num ) {
        StringBuilder sb = new StringBuilder();
        boolean isNegative = num < 0;
        if ( isNegative ) num = - num;
        // The minus sign takes one of the ten places, so negative numbers get one zero less:
        // 1234567 gives "0001234567" and -1234567 gives "-001234567". Numbers with more than ten
        // characters are not padded or cut.
        int remainingZeros = 9 - String.valueOf( num ).length();
        if ( !isNegative ) remainingZeros ++;
        for ( int i=0; i < remainingZeros; i++ ) sb.append( '0' );
        return (isNegative ? "-" : "") + sb + String.valueOf( num );
    }

    private static double toGeoGrad( String num ) {
        return Long.parseLong( num ) / 1000000.0;
    }

    public static String formatLocation( double l, double r, String text ) {
        // Degrees are scaled by a million and truncated toward zero, so 52.5200089 becomes
        // 52520008, padded to "0052520008". The result is 20 characters followed by the text.
        long l6 = (long)( l * 1000000 );
        long r6 = (long)( r * 1000000 );
        return padLocationNum( l6 ) + padLocationNum( r6 ) + text;
    }

    public static String toColonHex( byte[] keyBytes ) {
        StringBuilder strKeyId = new StringBuilder();
        for ( int p=0; p < keyBytes.length; p++ ) {
            if ( p > 0 ) strKeyId.append( ':' );
            // Adding 0x100 forces three hex digits, so dropping the first keeps a zero-padded
            // pair: 0x0A gives "10a", then "0a". An empty array gives "".
            int h = (keyBytes[p] & 0xFF) + 0x100;
            strKeyId.append( Integer.toString( h, 16 ).substring( 1 ) );
        }
        return strKeyId.toString();
    }

    public static GeoPoint parseLocation( String body ) {
        // The body needs at least 20 characters, and each ten-character half must parse as a long.
        // Otherwise this throws. An empty text becomes null.
        String text = body.substring( 20 );
        return text.isEmpty() ?
                new GeoPoint( toGeoGrad( body.substring( 0, 10 ) ), toGeoGrad( body.substring( 10, 20 ) ), null )
                :
                new GeoPoint( toGeoGrad( body.substring( 0, 10 ) ), toGeoGrad( body.substring( 10, 20 ) ), text );
    }

    /**
     * hashes the device id followed by the android id
     * @return the sha256 hash, or null if no id could be read
     */
    public static byte[] hashTelephonyIds( TelephonyManager tm, Context ctx ) {
        String hardwareId = "";
        try {
            // A null id appends the text "null", so the empty check only catches both reads
            // throwing. The order, device id then android id, is the reverse of hashContextIds, so
            // the two hashes do not match for the same ids.
            hardwareId += tm.getDeviceId();
        }
        catch( Exception ex ) {
            //no op: we continue
        }
        try {
            hardwareId += Settings.Secure.getString( ctx.getContentResolver(), Settings.Secure.ANDROID_ID );
        }
        catch( Exception ex ) {
            //no op: we continue
        }
        if ( hardwareId.isEmpty() ) {
            return null;
        }
        else {
            byte[] hardwareIdHash = null;
            try {
                hardwareIdHash = sha256Bytes( hardwareId );
            }
            catch ( NoSuchAlgorithmException e ) {
                e.printStackTrace();
            }
            return hardwareIdHash;
        }
    }

    /**
     * hashes the android id followed by the device id
     * @return the sha256 hash, or null if no id could be read
     */
    public static byte[] hashContextIds( Context ctx ) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService( Context.TELEPHONY_SERVICE );
            Context appctx = ctx.getApplicationContext();
            String hardwareId = "";
            //android id
            try {
                hardwareId += Settings.Secure.getString( appctx.getContentResolver(), Settings.Secure.ANDROID_ID );
            }
            catch( Exception ex ) {
                //no op: we continue
            }
            //device id (IMEI)
            try {
                hardwareId += tm.getDeviceId();
            }
            catch( Exception ex ) {
                //no op: we continue
            }
            if ( hardwareId.isEmpty() ) {
                return null;
            }
            else {
                return sha256Bytes( hardwareId );
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return null;
        }
    }

    public static float distance( float x1,float y1,float x2,float y2 ) {
        float _x = x1 - x2;
        float _y = y1 - y2;
        double sum  = _x * _x + _y * _y;
        try {
            return (float) Math.sqrt(sum);
        }
        catch ( Exception ex ) {
            AppLog.d( "pythagoras","sqrt",ex );
            return 0;
        }
    }

    /**
     * generates an array of bytes containing a sha256 hash
     * @param source : the string (utf-8) to hash
     * @return : the byte array
     * @throws NoSuchAlgorithmException
     */
    private static byte[] sha256Bytes( String source ) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(source.getBytes());
        return md.digest();
    }
}
