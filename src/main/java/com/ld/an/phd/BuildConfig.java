package com.ld.an.phd;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.ld.an.phd";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "prod";

  public static final int VERSION_CODE = 45;

  public static final String VERSION_NAME = "2.0.8";

  public static final String appWebService = "https://api.shop.example";

  public static final String DevicePlatformParam = "Android";

  public static final String OLOUrlPath = "https://app.shop.example/";

  public static final String Locale_EN = "en";

  public static final String ServiceLocale_TC = "zh_hk";
}
