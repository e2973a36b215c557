package com.cyvavan.xpress;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyvavan.xpress.munrrou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "munrrou";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.9.6-munrrou";
}
