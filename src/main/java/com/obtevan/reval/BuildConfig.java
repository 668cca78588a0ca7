package com.obtevan.reval;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obtevan.reval";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
  // Fields from build type: release
  public static final String HOST_URL = System.getProperty("HOST_URL", "https://203.0.113.10/RevalApi/");
  public static final String MAIN_HOST_FILE = "TyfnBoxService.php?Service=";
  public static final String SOCKET_URL = System.getProperty("SOCKET_URL", "https://203.0.113.10:8001");
}
