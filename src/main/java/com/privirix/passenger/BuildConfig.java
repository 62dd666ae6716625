package com.privirix.passenger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privirix.passenger";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.0.5";
  public static final int VERSION_CODE = 2005;
}
