/*
 * Shared constants for framing sizes in bytes, file suffixes, product SKUs and durations in
 * milliseconds, plus a retry delay that grows with payload size.
 */
package de.cytelin.secom.basic;

public class StaticValues {
	
	public static final int HEADER_LENGTH = 2;
	public static final int REG_IDENT_LENGTH = 32;
	public static final int REG_HEADER_LENGTH = 1;
	public static final int INT_BYTE_LENGTH = 4;
	public static final int LONG_BYTE_LENGTH = 8;
	public static final int MESSAGESIZE_LENGTH_BYTE_LENGTH = 4;
	
	public static final int CHALLENGE_BYTE_LENGTH = 4;

	public static final int USER_ID_LENGTH = 12;
	public static final int PHONENUMBER_LENGTH = 16;
	public static final int PHONENUMBER_HASH_LENGTH = 65;
	
	/**
	 * 15,000 ms, that is 15 seconds.
	 */
	public static final long TIMECRITICAL_MESSAGE_VALIDITY = 1000 * 15;
	
	public static final String KEYSTORE_POSTFIX = "ckp";
	public static final String DATABASE_AUTO_BACKUP_POSTFIX = "cdb";
	public static final String ENC_DATABASE_BACKUP_POSTFIX = "cdbb";
	public static final String TEMP_FILE_POSTFIX = "ctfs";
	public static final String PICTURE_POSTFIX = "jpg";
	public static final String VIDEO_POSTFIX = "avi";
	public static final String SOUND_POSTFIX = "cso";
	public static final String VCARD_POSTFIX = "vcf";
	
	/**
	 * Charset name in the form String.getBytes(String) accepts.
	 */
	public static final String STRING_GET_BYTES_CHARSET_UTF8 = "UTF-8";
	
	public static final String SMS_PREFIX = "Syvolio:";
	public static final int SMS_CHALLENGE_LENGTH = 4;
	
	public static final String EMPTY_COUNTRYCODE = "000";
	
	/**
	 * 5,000 ms.
	 */
	public static final long CTL_CLIENT_RECONNECT_SLEEP = 1000 * 5;
	
	// -----------------------------------------------------------
	// ----------Product Identifier-------------------------------
	// -----------------------------------------------------------
	public final static String PAYMENT_SKU_PREMIUM_1_MONTH = "syvolio.premium_1_month";
	public final static String PAYMENT_SKU_PREMIUM_1_YEAR = "syvolio.premium_1_year";
	public final static String PAYMENT_SKU_PREMIUM_3_YEARS = "syvolio.premium_3_years";
	
	
	// -----------------------------------------------------------
	// ----------Time Identifier----------------------------------
	// -----------------------------------------------------------
	
	public static final long BLOCK_CONTACT_SYNC = 1000 * 60 * 5; // 5 min
	
	public static final long MIN_MILLIS = 1000 * 60;
	public static final long FIVE_MIN_MILLIS = 1000 * 60 * 5;
	public static final long HALF_HOUR_MILLIS = 1000 * 60 * 30;
	public static final long HOUR_MILLIS = 1000 * 60 * 60;
	/**
	 * 43,200,000 ms, still within int range.
	 */
	public static final long HALF_DAY_MILLIS = 1000 * 60 * 60 * 12;
	/**
	 * int arithmetic is enough here: 86,400,000 is below the int maximum of 2,147,483,647.
	 */
	public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
	/**
	 * The L suffix makes the product long; 30 days is 2,592,000,000 ms, which would overflow int
	 * arithmetic.
	 */
	public static final long MONTH_MILLIS = 1000L * 60 * 60 * 24 * 30;
	/**
	 * 365 days, 31,536,000,000 ms; leap days are not counted.
	 */
	public static final long YEAR_MILLIS = 1000L * 60 * 60 * 24 * 365;
	public static final long WAIT_FOR_CTL_HELO = 1000 * 60;
	
	/**
	 * 2^20 bytes.
	 */
	public static final long MEGABYTE = 1048576;
	
	/**
	 * Retry wait of 3000 ms plus 1000 ms per 64 bytes, computed in double and truncated: 640 bytes
	 * give 13,000 ms and 100 bytes give 4,562 ms.
	 */
	public static final long waitUntilSendRetryMillis(final long bytelength) {
		
		return (long) (3000 + 1000 * (((double) bytelength) / (double) (64))); 
	}

}
