/*
 * Keeps a set of unique strings in one preference value, joined by commas, under a key built from
 * the identifier. add() reads, checks and rewrites the whole string on each call, and count()
 * splits it again.
 */
package de.cytelin.secom.basics;

import android.content.Context;

import de.cytelin.secom.SeComPrefs;

public class PersistentList {

    private final Context context;
    private final String separator = ",";
    private String key = "MyPersistentList";

    /**
     *
     * @param identifier unique identifier for a specific list
     */
    PersistentList(Context context, String identifier) {
        this.context = context;
        // A null or empty identifier throws a NullPointerException through throw null.
        if (identifier == null || identifier.isEmpty()) {
            throw null;
        }
        // Example: identifier "blocked" gives the key MyPersistentList_blocked.
        this.key += "_" + identifier;
    }

    public boolean add(String item) {
        try {
            String dataString = SeComPrefs.getStringPrefOrDefault(context, key, "");
            // An empty stored string splits into one empty entry, so adding "" to an empty list
            // returns false.
            String[] dataArray = dataString.split(separator);
            for (String dataEntry : dataArray) {
                if (dataEntry.equals(item)) {
                    return false;
                }
            }
            // The first item is stored on its own, so the string never starts with a comma.
            if (dataString.isEmpty()) {
                SeComPrefs.setStringPref(context, key, item);
            } else {
                SeComPrefs.setStringPref(context, key, dataString + separator + item);
            }
            return true;
        } catch (Exception e) {
            AppLog.d("MyPersistentList", "add", e);
            return false;
        }
    }

    public void clear() {
        SeComPrefs.setStringPref(context, key, "");
    }

    public int count() {
        try {
            String dataString = SeComPrefs.getStringPref(context, key);
            // an empty stored string is an empty list, not one empty entry
            if (dataString.isEmpty()) {
                return 0;
            }
            String[] dataArray = dataString.split(separator);
            return dataArray.length;
        } catch (Exception e) {
            AppLog.d("MyPersistentList", "add", e);
            return 0;
        }
    }
}
