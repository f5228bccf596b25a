/*
 * Resolves phone numbers against the Android contacts provider and collects the address book's
 * numbers. getUsername and getId normalize a number and query PhoneLookup. When nothing matches,
 * they retry with the country prefix removed by extractCountryCode, which compares the number
 * against codes from the country_codes resource and caches them in countryCodes. getCountryZipCode
 * caches the user's own prefix in savedCountryZipCode, and getPhonenumbers uses it for every
 * number it parses. "000" marks "no country code found" throughout.
 */
package de.cytelin.secom.basics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import de.syvolio.R;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.basic.function.PhonenumberFunction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class Addressbook {
	
	static String[] countryCodes = null;
	public static String savedCountryZipCode = "000";

	/**
	 * Returns the display name of the first contact matching the number. If neither lookup matches
	 * or anything throws, it returns the input exactly as passed in, before normalization.
	 */
	public static String getUsername(Context context, String input) {
		String username = input;
		try {
			input = PhonenumberFunction.getPhonenumberWithoutLeadingAnything(input);
			
			Cursor cursor = getPhoneLookupCursor(context, input);
			if(cursor != null) {
				int nameColumn = cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME);
				username = cursor.getString(nameColumn);
				cursor.close();
			} else {
				// Second try without the country prefix. When no known prefix matches, the same
				// number comes back and the query simply repeats.
				cursor = getPhoneLookupCursor(context, getPhonenumberWithoutCountryCode(context, input));
				if(cursor != null) {
					int nameColumn = cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME);
					username = cursor.getString(nameColumn);
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return username;
	}

	/**
	 * Same two-step lookup as getUsername, but returns the contact's _ID, with 0 meaning no match
	 * or an exception.
	 */
	public static int getId(Context context, String input) {
		int id = 0;
		try {
			input = PhonenumberFunction.getPhonenumberWithoutLeadingAnything(input);
			Cursor cursor = getPhoneLookupCursor(context, input);
			if(cursor != null) {
				int nameColumn = cursor.getColumnIndexOrThrow(PhoneLookup._ID);
				id = cursor.getInt(nameColumn);
				cursor.close();
			} else {
				cursor = getPhoneLookupCursor(context, getPhonenumberWithoutCountryCode(context, input));
				if(cursor != null) {
					int nameColumn = cursor.getColumnIndexOrThrow(PhoneLookup._ID);
					id = cursor.getInt(nameColumn);
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return id;
	}
	
	/**
	 * Returns a cursor already on its first row, or null when the query fails or finds nothing;
	 * the caller must close a non-null result. Uri.encode keeps characters such as + intact inside
	 * the path segment.
	 */
	private static Cursor getPhoneLookupCursor(Context context, String phonenumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phonenumber));
		Cursor cursor = context.getContentResolver().query(uri, new String[] {
				PhoneLookup._ID, 
				PhoneLookup.DISPLAY_NAME, 
				PhoneLookup.NUMBER 
		}, null, null, null);
		if(cursor == null || !cursor.moveToFirst()) {
			if(cursor != null) cursor.close();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns the first cached code, in resource array order, that is a prefix of the normalized
	 * number, else "000"; errors are printed and also yield "000".
	 */
	public static String extractCountryCode(Context context, String number) {
		try {
			// Example: "0301234" has seven characters and one leading zero, so it returns "000"
			// via the catch; "00491234" continues.
			if(number.length() < 16 && number.startsWith("0") && !number.startsWith("00")) {
				// A national number with a single leading zero carries no country code
				throw new NullPointerException(); // This is handled in catch
			}
			
			number = PhonenumberFunction.getPhonenumberWithoutLeadingAnything(number);
			
			if(countryCodes == null) {
				String[] rawCountryCodes = context.getResources().getStringArray(R.array.country_codes);
				countryCodes = new String[rawCountryCodes.length];
				for(int i = 0; i < rawCountryCodes.length; i++) {
					countryCodes[i] = rawCountryCodes[i].split(",")[0];
				}
			}

			for(String countryCode : countryCodes) {
				if(number.substring(0, countryCode.length()).equals(countryCode)) {
					return countryCode;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return "000";
		}
		return "000";
	}

	/**
	 * Cuts the matched code's length from the start, e.g. code "49" and "491234" give "1234";
	 * "000" leaves the number unchanged.
	 */
	public static String getPhonenumberWithoutCountryCode(Context context, String number) {
		String countryCode = extractCountryCode(context, number);
		if(countryCode.equals("000")) return number;
		return number.substring(countryCode.length(), number.length());
	}
	
	/**
	 * Tries the Phone data table, then Contacts, then RawContacts, moving on only when a query
	 * returns null or no rows. Rows whose ID is in exists are skipped, and a row whose parsing
	 * throws is dropped without stopping the loop. A failure in a stage's loop becomes
	 * AddressbookException with index 1, 2 or 3 for that stage; duplicates are kept.
	 */
	public static ArrayList<String> getPhonenumbers(Context context, HashSet<Integer> exists) throws AddressbookException {
		ArrayList<String> phonenumbers = new ArrayList<String>();
		Cursor phones;
		ContentResolver cr;

		AppLog.e("getPhonenumbers", "BlackBerry");
		cr = context.getContentResolver();
		phones = cr.query(Phone.CONTENT_URI, null, null, null, null);
		if (phones != null && phones.getCount() > 0) {
			try {
				while (phones.moveToNext()) {
					// This stage compares the row's CONTACT_ID; the fallback stages compare _ID
					// instead.
					if (!exists.contains(phones.getInt(phones.getColumnIndex(Phone.CONTACT_ID)))) {
						try {
							if (SeComApplication.debugLog()) {
								AppLog.e("getPhonenumbers", PhonenumberFunction.parsePhonenumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)),
										getCountryZipCode(context)));
							}
							phonenumbers.add(PhonenumberFunction.parsePhonenumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)),
									getCountryZipCode(context)));

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (SeComApplication.debugLog()) {
							AppLog.e("getPhonenumbers not", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
						}
					}
				}
			} catch (Exception e) {
				throw new AddressbookException(1, e);
			}
		} else {
			// The empty cursor is closed before the variable is reused for the next source.
			if (phones != null) {
				phones.close();
			}
			phones = cr.query(Contacts.CONTENT_URI, null, null, null, null);
			if (phones != null && phones.getCount() > 0) {
				try {
					while (phones.moveToNext()) { 
						if (!exists.contains(phones.getInt(phones.getColumnIndex(BaseColumns._ID)))) {
							try {

								if (SeComApplication.debugLog()) {
									AppLog.e("getPhonenumbers", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
								}
								phonenumbers.add(PhonenumberFunction.parsePhonenumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)),
										getCountryZipCode(context)));

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (SeComApplication.debugLog()) {
								AppLog.e("getPhonenumbers not", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
							}
						}
					}
				} catch (Exception e) {
					throw new AddressbookException(2, e);
				}
			} else {
				try {
					if (phones != null) {
						phones.close();
					}
					// In this last stage the query itself sits inside the try, so its failure also
					// maps to index 3.
					phones = cr.query(RawContacts.CONTENT_URI, null, null, null, null);
					if (phones != null && phones.getCount() > 0) {
						while (phones.moveToNext()) {
							if (!exists.contains(phones.getInt(phones.getColumnIndex(BaseColumns._ID)))) {
								try {
									if (SeComApplication.debugLog()) {
										AppLog.e("getPhonenumbers", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
									}
									phonenumbers.add(PhonenumberFunction.parsePhonenumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)),
											getCountryZipCode(context)));

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								if (SeComApplication.debugLog()) {
									AppLog.e("getPhonenumbers not", phones.getString(phones.getColumnIndex(Phone.NUMBER)));
								}
							}
						}
					}
				} catch (Exception e) {
					throw new AddressbookException(3, e);
				}

			}
		}
		if (phones != null) {
			phones.close();
		}
		return phonenumbers;
	}
	
	/**
	 * Takes the code from the user's own number in preferences, else matches the SIM's ISO country
	 * against the second comma field of each country_codes entry. While the result is still null,
	 * empty or "000", every call tries again.
	 */
	public static String getCountryZipCode(Context context){
		
		if( savedCountryZipCode == null || savedCountryZipCode.isEmpty() || savedCountryZipCode.equals("000")){
			savedCountryZipCode = extractCountryCode(context, SeComPrefs.getUsername(context));
			
			if( savedCountryZipCode == null || savedCountryZipCode.isEmpty() || savedCountryZipCode.equals("000")){
				String CountryID= ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase(Locale.getDefault());
				if( CountryID != null && ! CountryID.isEmpty()){
					String[] rl = context.getResources().getStringArray(R.array.country_codes);
					for(String g:rl){
						String[] d= g.split(",");
						if(d[1].trim().equals(CountryID.trim())){
							savedCountryZipCode=d[0];
							break;
						}
					}
				}
			}
		}
		return savedCountryZipCode;
	}
}
