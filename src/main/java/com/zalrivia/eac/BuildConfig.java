package com.zalrivia.eac;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.telecomitalia.TIM_Secure_APP";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eac";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.0.2";
}
