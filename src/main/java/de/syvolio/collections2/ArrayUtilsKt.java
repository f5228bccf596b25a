/*
 * Exposes the non-null list copy of an array as a raw-typed List.
 */
package de.syvolio.collections2;

import java.util.List;

public final class ArrayUtilsKt extends ArrayHelper {

    public static List collectNonNull(Object[] $this$collectNonNull) {
        return ArrayHelper.toNonNullList($this$collectNonNull);
    }
}
