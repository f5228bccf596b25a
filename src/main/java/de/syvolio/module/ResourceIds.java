/*
 * Holds a single int constant; as a compile-time constant it is inlined into the code that reads
 * it.
 */
package de.syvolio.module;

public final class ResourceIds {

    public static final int themeResId = 2131755187;
}
