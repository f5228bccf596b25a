/*
 * Keeps a set of strings as one comma-joined string preference keyed by the prefix, "_" and the
 * tag.
 */
package de.cytelin.secom.basics;

import android.content.Context;

import de.cytelin.secom.SeComPrefs;

public class MyPersistentList {
	
	private String PRE = "MyPersistentList";
	private final String SPLIT = ",";
	private Context context;
	
	/**
	 * An empty or null tag throws NullPointerException; distinct tags give distinct preference
	 * keys.
	 */
	public MyPersistentList(Context context, String tag) throws NullPointerException {
		this.context = context;
		if(tag == null || tag.isEmpty()) {
			throw new NullPointerException();
		}
		PRE = PRE + "_" + tag;
	}
	
	public boolean add(String obj) {
		try {
			String data = SeComPrefs.getStringPrefOrDefault(this.context, PRE, "");
			// A duplicate returns false without writing: stored "a,b" plus "b" stays unchanged,
			// plus "c" gives "a,b,c".
			for(String dataSplit : data.split(SPLIT)) {
				if(dataSplit.equals(obj)) {
					return false;
				}
			}
			if(data != null && !data.isEmpty()) {
				SeComPrefs.setStringPref(this.context, PRE, data + SPLIT + obj);
			} else {
				SeComPrefs.setStringPref(this.context, PRE, "" + obj);
			}
			return true;
		} catch (Exception e) {
			AppLog.error("MyPersistentList", "add", e);
		}
		return false;
	}
	
	public int size() {
		try {
			String data = SeComPrefs.getStringPref(this.context, PRE);
			// An empty stored string counts as 0, not the 1 that split would give.
			if(data.isEmpty()) {
				return 0;
			}
			return data.split(SPLIT).length;
		} catch (Exception e) {
			AppLog.error("MyPersistentList", "add", e);
		}
		return 0;
	}
	
	public void clear() {
		SeComPrefs.setStringPref(this.context, PRE, "");
	}
	
}
