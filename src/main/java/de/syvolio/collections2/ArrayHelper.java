/*
 * Copies an array's non-null elements, in array order, into a collection.
 */
package de.syvolio.collections2;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ArrayHelper extends ArrayHelperMid {

    public static <T> List<T> toNonNullList(T[] objs) {
        // A null array is rejected here, before any copying starts.
        Intrinsics.checkNotNullParameter(objs, "<this>");
        return ArrayHelper.copyNonNullTo(objs, new ArrayList<T>());
    }

    /**
     * Appends to destination and returns it, keeping its prior contents and any duplicates.
     */
    public static final <C extends Collection<? super T>, T> C copyNonNullTo(T[] objs, C destination) {
        Intrinsics.checkNotNullParameter(objs, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        for (Object element : objs) {
            // Nulls are skipped, so an all-null array adds nothing.
            if (element == null) continue;
            destination.add((T) element);
        }
        return destination;
    }
}
