package de.syvolio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.syvolio";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "syvolio";
    public static final int VERSION_CODE = 10237;
    public static final String VERSION_NAME = "v1.2.37";
}
