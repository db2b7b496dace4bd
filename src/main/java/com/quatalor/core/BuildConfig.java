package com.quatalor.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quatalor.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fillrEmbedded";
  public static final boolean DOWNLOAD_SCHEMA = Boolean.parseBoolean("true");
  public static final boolean ENV_PROD = Boolean.parseBoolean("true");
  public static final String FILLR_API_HOST = "https://api.vendor.example";
  public static final String FILLR_CACHE_HOST = "https://cache.vendor.example";
  public static final boolean FILLR_QA = Boolean.parseBoolean("false");
  public static final String FILLR_SANDBOX_HOST = "https://sandbox.vendor.example";
  public static final String VERSION_NAME = "8.7.9";
}
