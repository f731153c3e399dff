package com.calnelor.newsgs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calnelor.sgs.x";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yoka351_310327";
  public static final int VERSION_CODE = 317;
  public static final String VERSION_NAME = "1.0.317";
}
