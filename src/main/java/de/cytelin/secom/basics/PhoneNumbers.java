/*
 * Maps phone numbers to country prefixes and to entries in the device's contacts. Prefixes come
 * from the country_codes string array, whose comma-separated entries hold the prefix first and a
 * code compared with the SIM's ISO country second. getCountryPrefix caches the prefix list, and
 * getDefaultCountryCode caches the user's own prefix. Contact lookups scan the phone table by
 * suffix, first with the full number and then with the prefix stripped. getPhoneNumbers collects
 * formatted numbers from the first non-empty of three contact tables.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import de.syvolio.R;
import de.syvolio.phone.PhoneNumberFormatter;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class PhoneNumbers {

	/**
	 * Holds "000" until a lookup succeeds; "000" is also the no-prefix result, so
	 * getDefaultCountryCode retries while it is still set.
	 */
	private static String cachedCountryCode = "000";
	/**
	 * Filled once on first use and assigned only after the array is complete, so other threads see
	 * either null or the full list; two racing threads build identical lists.
	 */
	private static volatile String[] countryCodes;
	
	public static boolean isEnabled(Context context) {
		return true;
	}
	
	public static String getCountryPrefix(Context context, String phoneNumber) {
		try {
			// local numbers with a single leading zero carry no country prefix
			if (phoneNumber.length() < 16 && phoneNumber.length() > 0 && phoneNumber.charAt(0) == '0'){
				// Throwing jumps to the catch below, so a number like "0301234" yields "000";
				// numbers starting with "00" go on to the conversion and prefix search.
				if(!phoneNumber.startsWith("00"))
					throw new NullPointerException();
			}
			phoneNumber =PhoneNumberFormatter.usernameToNumber(phoneNumber);
			
			if(countryCodes == null){
				String[] cCodes = context.getResources().getStringArray(
						R.array.country_codes);
				String[] codes = new String[cCodes.length];
				// splitting the line and cutting off the country names
				for (int i = 0; i < cCodes.length; i++) {
					codes[i] = cCodes[i].split(",")[0];
				}
				countryCodes = codes;
			}

			// The first entry in array order that starts the number wins, so the array's order
			// decides between overlapping prefixes such as "1" and "12".
			for (String country : countryCodes) {
				if (phoneNumber.startsWith(country)) {
					return country;
				}
			}
			
			return "000";
		} catch (NullPointerException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// have no number or phoneNumber is wrong
		return "000";
	}
	
	public static void init(Context context) {
	}

	// Uses the country prefix of the own username and falls back to the
	// country of the SIM card.
	public static String getDefaultCountryCode(Context context) {
		// get local sim card country code
		// if it is never done before
		// or last query hasn't worked
		if(cachedCountryCode == null || cachedCountryCode.isEmpty() || cachedCountryCode.equals("000")){
			// Tries the prefix of the user's own username first; an unknown prefix leaves "000"
			// and leads to the SIM fallback.
			cachedCountryCode = getCountryPrefix(context, SeComPrefs.getUsername(context));
			if (cachedCountryCode == null || cachedCountryCode.isEmpty() || cachedCountryCode.equals("000")){
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String countryCode = tm.getSimCountryIso().toUpperCase(Locale.getDefault());
				// if an iso code has been found
				if (!countryCode.isEmpty()) {
					String[] rl = context.getResources().getStringArray(R.array.country_codes);
					for (String lc : rl) {
						String[] cCodes = lc.split(",");
						if (cCodes[1].trim().equals(countryCode.trim())) {
							cachedCountryCode = cCodes[0];
							break;
						}
					}
				}
			}
		}
		// Still "000" if neither the username nor the SIM gave a prefix, and the next call then
		// tries again.
		return cachedCountryCode;
	}
	
	/**
	 * Returns the Phone._ID of the first phone row whose number ends with the given one, trying
	 * the full number, then the number without its country prefix; 0 means no match or a failed
	 * lookup.
	 */
	public static int getContactId(Context context, String phoneNumber){
		//format number correct
		try {
			phoneNumber = PhoneNumberFormatter.usernameToNumber(phoneNumber);
			//test for raw number
			Cursor cursor = findContactCursor(context, phoneNumber);
			if (cursor != null) {
				int contactId = cursor.getInt(cursor.getColumnIndexOrThrow(Phone._ID));
				cursor.close();
				return contactId;
			}
			//test for reduced number
			String strippedNumber = stripCountryCode(context, phoneNumber);
			// If "49" is a listed prefix, "491701234567" becomes "1701234567", which matches a
			// stored "0170 1234567" that the full number did not.
			cursor = findContactCursor(context, strippedNumber);
			if (cursor != null) {
				int contactId = cursor.getInt(cursor.getColumnIndexOrThrow(Phone._ID));
				cursor.close();
				return contactId;
			}
			
		} catch (Exception e) {	}
		//return no direct match
		return 0;
	}

	/**
	 * Scans every phone row and returns the cursor still positioned on the first row whose cleaned
	 * number ends with phoneNumber; the caller reads that row and closes the cursor. With no match
	 * the cursor is closed and null returned.
	 */
	private static Cursor findContactCursor(Context context, String phoneNumber) {
		String[] projection = new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				String lookupNumber = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
				// Strips parentheses, hyphens, whitespace and plus signs, so "+49 (170) 123-4567"
				// compares as "491701234567".
				lookupNumber = lookupNumber.replaceAll("[()\\-\\s+]", "");
				// Suffix match: a short number such as "4567" matches any stored number ending in
				// those digits.
				if(lookupNumber.endsWith(phoneNumber))
					return cursor;
			}while(cursor.moveToNext());
		}else if(cursor == null)
			return null;
		
		cursor.close();
		return null;
	}
	

	/**
	 * Cuts as many leading characters as the detected prefix has; with "000" the number is
	 * returned unchanged.
	 */
	public static String stripCountryCode(Context context, String phoneNumber){
		// With no known prefix ("000") the number stays as it is.
		String prefix = getCountryPrefix(context, phoneNumber);
		return prefix.equals("000") ? phoneNumber : phoneNumber.substring(prefix.length());
	}
	
	/**
	 * Tries Phone rows, then Contacts, then RawContacts, using a table only if the previous query
	 * returned null or no rows. Rows whose id is in blockedIds are skipped, comparing
	 * Phone.CONTACT_ID, Contacts._ID or RawContacts._ID respectively. Each number is formatted
	 * with the default country code, and a number that fails this step is dropped; a failure
	 * outside that step becomes a ContactsException with code 1, 2 or 3 for the table in use.
	 */
	public static ArrayList<String> getPhoneNumbers(Context context, HashSet<Integer> blockedIds) throws ContactsException {
		
		ArrayList<String> contactNumberList = new ArrayList<String>();
		Cursor phones;
		AppLog.debug("getPhonenumbers", "BlackBerry");
		// set phonebook
		phones = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		
		// if possible number search inside the phonebook
		if ((phones != null) && (phones.getCount() > 0)) {
			try{
					
					while (phones.moveToNext()) {
						if(blockedIds.contains(phones.getInt(phones.getColumnIndexOrThrow(Phone.CONTACT_ID))))
						{
							if (SeComApplication.isTestMode()) AppLog.debug("getPhonenumbers not", phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)));
							continue;
						}
						try {
							
							if (SeComApplication.isTestMode()) AppLog.debug("getPhonenumbers", PhoneNumberFormatter.formatWithCountryCode(
									phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)), getDefaultCountryCode(context)));
							contactNumberList.add(PhoneNumberFormatter.formatWithCountryCode(phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)), getDefaultCountryCode(context)));
						} catch (Exception e) {
							e.printStackTrace();
							// do nothing - if phone number wrong format ignore it
						}
					}
			}catch (Exception e) {
				throw new ContactsException(1,e);
			}
		} else {
			if(phones!=null)
				phones.close();
			
			// set phonebook
			phones = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
			
			// if possible number search inside the phonebook
			if ((phones != null) && (phones.getCount() > 0)) {
				try{
				while (phones.moveToNext()) {
					if(blockedIds.contains(phones.getInt(phones.getColumnIndexOrThrow(Contacts._ID))))
					{
						if (SeComApplication.isTestMode()) AppLog.debug("getPhonenumbers not", phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)));
						continue;
					}
					try {
						if (SeComApplication.isTestMode()) AppLog.debug("getPhonenumbers", phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)));

						contactNumberList.add(PhoneNumberFormatter.formatWithCountryCode(phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)), getDefaultCountryCode(context)));
					} catch (Exception e) {
						e.printStackTrace();
						// do nothing - if phone number wrong format ignore it
					}
				}
				}catch (Exception e) {
					throw new ContactsException(2,e);
				}
			} else {
				try{
				if(phones!=null)
					phones.close();
				
				// set phonebook
				phones = context.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
				
				// if possible number search inside the phonebook
				if ((phones != null) && (phones.getCount() > 0)) {
					while (phones.moveToNext()) {
						if(blockedIds.contains(phones.getInt(phones.getColumnIndexOrThrow(RawContacts._ID))))
						{
							if (SeComApplication.isTestMode()) AppLog.debug("getPhonenumbers not", phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)));
							continue;
						}
						try {
							if (SeComApplication.isTestMode()) AppLog.debug("getPhonenumbers", phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)));

							contactNumberList.add(PhoneNumberFormatter.formatWithCountryCode(phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)), getDefaultCountryCode(context)));
						} catch (Exception e) {
							e.printStackTrace();
							// do nothing - if phone number wrong format ignore it
						}
					}
				}
				}catch (Exception e) {
					throw new ContactsException(3,e);
				}
			}
			
		}
		// Closes whichever cursor was opened last; cursors from earlier empty queries were closed
		// before the fallback queries.
		if(phones != null)
			phones.close();
		
		return contactNumberList;
	}
	
	/**
	 * Same two-step lookup as getContactId but returns the display name; when nothing matches or
	 * the lookup fails, the number as passed in is returned.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		String contactName = phoneNumber;
		// format number correct
		try {
			phoneNumber = PhoneNumberFormatter.usernameToNumber(phoneNumber);
			// test for raw number
			Cursor cursor = findContactCursor(context, phoneNumber);
			if (cursor != null) {
				contactName = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
				cursor.close();
				return contactName;
			}
			// test for reduced number
			String strippedNumber = stripCountryCode(context, phoneNumber);
			cursor = findContactCursor(context, strippedNumber);
			if (cursor != null) {
				contactName = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
				cursor.close();
				return contactName;
			}
			
		} catch (Exception e) {
		}
		// return no direct match
		return contactName;
	}

}
