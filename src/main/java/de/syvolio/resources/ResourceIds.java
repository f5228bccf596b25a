package de.syvolio.resources;

/**
 * Holds a literal id value that does not follow regenerated resource ids.
 */
public final class ResourceIds {
    /**
     * Android resource id.
     */
    public static final int resourceId = 2131296963;
}
