/*
 * Keeps int values by int key in string preferences through SeComPrefs, under a key prefix unique
 * per instance name. Each entry is stored under the prefix plus its key as "value,timeMillis", and
 * the prefix alone holds a comma-separated index of keys. put and remove update both, while keys
 * and size read only the index. get treats entries older than one week as absent and removes them.
 */
package de.syvolio.misc;

import android.content.Context;

import de.cytelin.secom.SeComPrefs;

/**
 * persistent sparse int array (partial lists or arrays of ints)
 *
 */
public class PersistentSparseIntArray {
    private final String separator = ",";
    private final Context context;
    /**
     * Becomes "MyPersistentSparseIntArray_" plus the instance name; entry keys append the int,
     * e.g. name "calls" and key 5 give "MyPersistentSparseIntArray_calls5".
     */
    private String prefixKey = "MyPersistentSparseIntArray";

    public PersistentSparseIntArray(Context context, String uniqueInstanceName) {
        this.context = context;

        // A null or empty name throws NullPointerException, so each instance gets a named prefix.
        if (uniqueInstanceName == null || uniqueInstanceName.isEmpty()) {
            throw new NullPointerException();
        }
        this.prefixKey += "_" + uniqueInstanceName;
    }

    public void remove(int key) {
        try {
            SeComPrefs.removePref(context, prefixKey + key);
            String allkeys = SeComPrefs.getStringPrefOrDefault(context, prefixKey, "");

            if (allkeys == null || allkeys.isEmpty()) return;

            // Rebuilds the index without key, e.g. "3,7,9" minus 7 gives "3,9"; removing the only
            // key stores "".
            StringBuilder storeAllkeys = new StringBuilder();
            final String[] splitAllKeys = allkeys.split(separator);

            for (String keyStr : splitAllKeys) {
                int readIntKey = Integer.parseInt(keyStr);
                if (readIntKey != key) {
                    if (storeAllkeys.length() == 0) {
                        storeAllkeys = new StringBuilder(String.valueOf(readIntKey));
                    }
                    else {
                        storeAllkeys.append(separator).append(readIntKey);
                    }
                }
            }

            SeComPrefs.setStringPref(context, prefixKey, storeAllkeys.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int get(int key) {
        try {
            String keyVal = SeComPrefs.getStringPrefOrDefault(context, prefixKey + key, "");

            // Missing entries, expired ones and parse errors all return 0, the same as a stored 0.
            if (keyVal == null || keyVal.isEmpty())
                return 0;

            // 604,800,000 ms; an entry written longer ago than that is removed and read as 0.
            long oneWeekMillis = 7L * 24 * 60 * 60 * 1000;

            if (Long.parseLong(keyVal.split(separator)[1]) < (System.currentTimeMillis() - oneWeekMillis)) {
                remove(key);
                return 0;
            }
            else {
                return Integer.parseInt(keyVal.split(separator)[0]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int[] keys() {
        try {
            String allkeys = SeComPrefs.getStringPrefOrDefault(context, prefixKey, "");

            // May list keys whose entries have expired but have not yet been read by get.
            if (allkeys == null || allkeys.isEmpty()) return new int[0];

            String[] allKeysSplit = allkeys.split(separator);
            int[] keys = new int[allKeysSplit.length];

            for (int i = 0; i < allKeysSplit.length; i++) {
                keys[i] = Integer.parseInt(allKeysSplit[i]);
            }

            return keys;
        }
        catch (Exception e) {
            e.printStackTrace();
            return new int[] {};
        }
    }

    public void put(int key, int val) {
        try {
            // Writes the value and current time even for an existing key, which renews its
            // one-week lifetime.
            SeComPrefs.setStringPref(context, prefixKey + key, val + separator + System.currentTimeMillis());

            int readIntKey;
            String allkeys = SeComPrefs.getStringPrefOrDefault(context, prefixKey, "");

            if (allkeys != null && !allkeys.isEmpty()) {
                String[] allKeysSplit = allkeys.split(separator);

                // The key is appended to the index only when absent, e.g. putting 7 into "3,9"
                // gives "3,9,7", while putting 3 changes only the entry.
                for (String keyStr : allKeysSplit) {
                    readIntKey = Integer.parseInt(keyStr);
                    if (readIntKey == key) {
                        return;
                    }
                }

                allkeys = allkeys + separator + key;
                SeComPrefs.setStringPref(context, prefixKey, allkeys);
            }
            else {
                SeComPrefs.setStringPref(context, prefixKey, String.valueOf(key));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts index entries, so expired entries not yet read by get are still counted.
     */
    public int size() {
        try {
            String allkeys = SeComPrefs.getStringPrefOrDefault(context, prefixKey, "");
            return allkeys == null || allkeys.isEmpty()
                ? 0
                : allkeys.split(separator).length;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
