package net.peltanex.usby8;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.peltanex.usby8";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3jun2025";
  public static final int VERSION_CODE = 73077;
}
