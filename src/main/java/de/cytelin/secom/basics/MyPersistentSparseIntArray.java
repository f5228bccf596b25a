/*
 * Persists an int-to-int map in preferences with a seven-day expiry per entry. Each entry is its
 * own preference, keyed by prefix plus key and holding "value,timestamp". A separate preference
 * under the bare prefix lists the keys comma-joined, and size and getKeys read that list. put and
 * delete keep both in step.
 */
package de.cytelin.secom.basics;

import android.content.Context;

import de.cytelin.secom.SeComPrefs;

public class MyPersistentSparseIntArray {
	
	private String PRE = "MyPersistentSparseIntArray";
	private final String SPLIT = ",";
	private Context context;
	
	public MyPersistentSparseIntArray(Context context, String tag) throws NullPointerException {
		this.context = context;
		if(tag == null || tag.isEmpty()) {
			throw new NullPointerException();
		}
		PRE = PRE + "_" + tag;
	}
	
	/**
	 * Returns 0 for a key that is absent, expired or unparsable, so a stored 0 looks the same as a
	 * missing entry.
	 */
	public int get(int key) {
		int value = 0;
		try {
			String temp = SeComPrefs.getStringPrefOrDefault(this.context, PRE + key, "");
			if(temp != null && !temp.isEmpty()) {
				long time = Long.parseLong(temp.split(SPLIT)[1]);
				// An expired entry is deleted as a side effect of reading it.
				if(time < System.currentTimeMillis() - 604800000) { // 7 days
					delete(key);
				} else {
					value = Integer.parseInt(temp.split(SPLIT)[0]);
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public void delete(int key) {
		try {
			SeComPrefs.removePref(this.context, PRE + key);
			String keys = SeComPrefs.getStringPrefOrDefault(this.context, PRE, "");
			if(keys != null && !keys.isEmpty()) {
				String newKeys = "";
				for(String keysSpliti : keys.split(SPLIT)) {
					// Rebuilds the key list without this key and writes it back, even when that
					// leaves an empty string.
					if(Integer.parseInt(keysSpliti) != key) {
						if(newKeys.isEmpty()) {
							newKeys = "" + keysSpliti;
						} else {
							newKeys = newKeys + SPLIT + keysSpliti;
						}
					}
				}
				SeComPrefs.setStringPref(this.context, PRE, newKeys);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(int key, int value) {
		try {
			// Always rewrites value and timestamp, restarting the seven days; the key is appended
			// to the list only when new.
			SeComPrefs.setStringPref(this.context, PRE + key, value + SPLIT + System.currentTimeMillis());
			String keys = SeComPrefs.getStringPrefOrDefault(this.context, PRE, "");
			if(keys != null && !keys.isEmpty()) {
				for(String keysSpliti : keys.split(SPLIT)) {
					if(Integer.parseInt(keysSpliti) == key) {
						return;
					}
				}
				SeComPrefs.setStringPref(this.context, PRE, keys + SPLIT + key);
			} else {
				SeComPrefs.setStringPref(this.context, PRE, "" + key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts listed keys, including expired ones that get has not yet removed.
	 */
	public int size() {
		try {
			String size = SeComPrefs.getStringPrefOrDefault(this.context, PRE, "");
			if(size != null && !size.isEmpty()) {
				return size.split(SPLIT).length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Keys come back in insertion order; an empty array when none are stored or parsing fails.
	 */
	public int[] getKeys() {
		try {
			String keys = SeComPrefs.getStringPrefOrDefault(this.context, PRE, "");
			if(keys != null && !keys.isEmpty()) {
				String[] keysSplit = keys.split(SPLIT);
				int[] keyArray = new int[keysSplit.length];
				for(int i = 0; i < keysSplit.length; i++) {
					keyArray[i] = Integer.parseInt(keysSplit[i]);
				}
				return keyArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new int[0];
	}
	
}
