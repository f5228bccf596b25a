package de.syvolio.config;

/**
 * Facts about this build shown to the user.
 */
public final class BuildInfo {
    /**
     * Release date of this version, in milliseconds since 1970 (2026-08-01 00:00 UTC).
     */
    public static final long RELEASE_DATE = 1785542400000L;
}
