package com.peldano;

/**
 * Automatic gradle creation class.
 * Don't change in this class!
 */
public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dordetro.universityofkansas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universityofkansas";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "5.14.0";
}
