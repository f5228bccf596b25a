/*
 * Wraps a native premium and payment layer whose constructor runs the native init before any other
 * call. The list-based payment overload converts purchase records into the String[][] shape the
 * native payment takes and turns its String[] reply back into a Java list, while premium and
 * getErrorCode go straight to native code.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.android_client_billing_lib.PurchaseRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PremiumRegistrationConnection {
    public PremiumRegistrationConnection() {
        init();
    }

    public native boolean premium(byte byteArray1[], byte byteArray2[]);

    public native int getErrorCode();

    public native String[] payment(String _productIdsAndTokens[][]);

    /**
     * Each record fills one row, with the product id in column 0 and the token in column 1, in
     * list order; an empty list gives a zero-row array. A null native reply becomes an empty list,
     * never null. Example: two records give a 2x2 array, and a reply of three strings gives a list
     * of size 3.
     */
    public List<String> payment(List<PurchaseRecord> list) {
        String[][] productIdsAndTokens = new String[list.size()][2];
        int i = 0;
        String[] response;
        PurchaseRecord purchaserecord;
        // i grows in the for-update, so row i always belongs to the record just read by next().
        for (Iterator<PurchaseRecord> iterator = list.iterator(); iterator.hasNext(); i++) {
            purchaserecord = iterator.next();
            productIdsAndTokens[i][0] = purchaserecord.getProductId();
            productIdsAndTokens[i][1] = purchaserecord.getToken();
        }
        response = payment(productIdsAndTokens);
        ArrayList<String> arraylist;
        if (response != null) {
            i = response.length;
        } else {
            i = 0;
        }
        arraylist = new ArrayList<String>(i);
        if (response != null) {
            Collections.addAll(arraylist, response);
        }
        return arraylist;
    }

    private native void init();
}
