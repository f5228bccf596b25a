package de.syvolio.res;

/**
 * Fixed numeric id, kept as a literal rather than looked up by name.
 */
public final class ResourceIds {

    // raw resource id
    public static final int resourceId
        = 2131296965;
}
