package com.obrinor.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obrinor.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "obrinor";
  public static final String BUILD_TAG = "10131549";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
  public static final String BASE_URL = "http://api.app-host.example/";
  public static final String BASE_H5_URL = "http://app-host.example/app/";
  public static final boolean LOG_DEBUG = false;
}
