package com.ll.fishreader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ll.fishreader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 183;
  public static final String VERSION_NAME = "1.8.3";
  public static final String STATS_APP_ID = "YOUR_STATS_APP_ID";
  public static final String AD_APP_ID = "YOUR_AD_APP_ID";
  public static final String AD_APP_KEY = "YOUR_AD_APP_KEY";
  public static final boolean ENABLE_AD = true;
  public static final String AD_SLOT_SPLASH = "YOUR_AD_SLOT_SPLASH";
  public static final String AD_SLOT_BANNER = "YOUR_AD_SLOT_BANNER";
  public static final String AD_SLOT_FEED = "YOUR_AD_SLOT_FEED";
  public static final String AD_SLOT_REWARD = "YOUR_AD_SLOT_REWARD";
  public static final int PERMISSION_REQUEST_CODE = 10001;
  public static final boolean ENABLE_DEBUG_LOG = false;
  public static final int BUILD_NUMBER = 117;
  public static final boolean ENABLE_CRASH_REPORT = true;
  public static final String SIGN_KEY_MD5 = "YOUR_SIGN_KEY_MD5";
  public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
  public static final boolean ENABLE_SHARE = true;
  public static final boolean ENABLE_TEST = false;
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
  public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
}
