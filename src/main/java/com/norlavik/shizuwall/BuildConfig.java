package com.norlavik.shizuwall;

/** The build's constants (the Maven build has no generator for them). */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.norlavik.shizuwall";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
