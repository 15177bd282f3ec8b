package com.solvarix.takeaway;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvarix.preorder.samplerestaurant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sampleRestaurant";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.0.17";
  public static final String TYPE_COMPILE = "";
  public static final String HOST = "https://api.example/services/engine-api/v1.0.0/";
}
