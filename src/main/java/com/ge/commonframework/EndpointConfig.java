package com.ge.commonframework;

/**
 * Static endpoint table. Each getter reads the production bit of environmentFlags at call time, so
 * changing the flags switches every endpoint at once.
 */
public class EndpointConfig {
  /**
   * Only this bit of environmentFlags chooses production; all other bits are ignored here.
   */
  private static final int PRODUCTION_FLAG = 0x0002;
  public static int environmentFlags = 0;
  private static final String applianceUrl =
    "api.homecloud.example".concat("/v1/appliance");
  private static final String applianceFldUrl =
    "api-fld.homecloud.example".concat("/v1/appliance");
  private static final String timezoneUrl =
    "api.homecloud.example".concat("/v1/timezone");
  private static final String timezoneFldUrl =
    "api-fld.homecloud.example".concat("/v1/timezone");
  private static final String mdtUrl =
    "api.homecloud.example".concat("/v1/mdt");
  private static final String mdtFldUrl =
    "api-fld.homecloud.example".concat("/v1/mdt");
  /**
   * These stay "" until the matching setter runs, so their getters return "" before configuration.
   */
  private static String appKeyUrl = "";
  private static String appKeyFldUrl = "";
  private static String ssoUrl = "";
  private static String ssoFldUrl = "";
  private static String nestBaseUrl = "";
  private static String nestFldBaseUrl = "";
  private static String drsBaseUrl = "";
  private static String drsFldBaseUrl = "";
  private static String oauthRedirectUrl  = "";
  private static String oauthRedirectFldUrl = "";
  private static String callbackUrl = "";
  private static String callbackFldUrl = "";

  public static String accountId = "";
  public static String accountToken = "";
  public static String accountRegion = "";

  /**
   * Replaces all flags at once. A value without bit 0x0002 selects the fld endpoints.
   */
  public static void setEnvironmentFlags(int flags) { environmentFlags = flags; }

  public static void setAppKeyUrls(String prodUrl, String fldUrl) {
    appKeyUrl = prodUrl;
    appKeyFldUrl = fldUrl;
  }

  public static void setSsoUrls(String prodUrl, String fldUrl) {
    ssoUrl = prodUrl;
    ssoFldUrl = fldUrl;
  }

  public static void setRedirectUrls(String prodBase, String fldBase) {
    oauthRedirectUrl = prodBase.concat("://oauth/redirect");
    oauthRedirectFldUrl = fldBase.concat("://oauth/redirect");
    nestBaseUrl = prodBase.concat("://nest");
    nestFldBaseUrl = fldBase.concat("://nest");
    drsBaseUrl = prodBase.concat("://drs");
    drsFldBaseUrl = fldBase.concat("://drs");
  }

  public static void setCallbackUrls(String prodUrl, String fldUrl) {
    callbackUrl = prodUrl;
    callbackFldUrl = fldUrl;
  }

  public static boolean isProduction() {
    // The result of the mask is 0 or 2. Flags 0x0003 give 2, which is production; flags 0x0001
    // give 0, which is fld.
    return (environmentFlags & PRODUCTION_FLAG) > 0;
  }
  
  public static String getApplianceUrl() {
    return isProduction() ? applianceUrl : applianceFldUrl;
  }

  public static String getTimezoneUrl() {
    return isProduction() ? timezoneUrl : timezoneFldUrl;
  }

  /**
   * getTokenUrl and getOauthTokenUrl both delegate to getAccountsTokenUrl, so all three always
   * return the same URL.
   */
  public static String getTokenUrl() {
    return getAccountsTokenUrl();
  }

  public static String getAccountsTokenUrl() {
    return isProduction()
      ? "accounts.homecloud.example/oauth2/token"
      : "accounts-fld.homecloud.example/oauth2/token";
  }

  public static String getOauthTokenUrl() {
    return getAccountsTokenUrl();
  }

  public static String getMdtUrl() {
    return isProduction() ? mdtUrl : mdtFldUrl;
  }

  public static String getAccountsGetTokenUrl() {
    return isProduction()
      ? "accounts.homecloud.example/oauth2/getoken"
      : "accounts-fld.homecloud.example/oauth2/getoken";
  }

  public static String getAppKeyUrl() {
    return isProduction() ? appKeyUrl : appKeyFldUrl;
  }

  public static String getSsoUrl() {
    return isProduction() ? ssoUrl : ssoFldUrl;
  }

  public static String getNestBaseUrl() {
    return isProduction() ? nestBaseUrl : nestFldBaseUrl;
  }

  public static String getDrsBaseUrl() {
    return isProduction() ? drsBaseUrl : drsFldBaseUrl;
  }

  public static String getOauthRedirectUrl() {
    return isProduction() ? oauthRedirectUrl : oauthRedirectFldUrl;
  }

  public static String getCallbackUrl() {
    return isProduction() ? callbackUrl : callbackFldUrl;
  }

  public static String getForgotPasswordUrl() {
    return isProduction()
      ? "accounts.homecloud.example/consumer/forgotpwd/display"
      : "accounts-fld.homecloud.example/consumer/forgotpwd/display";
  }

  public static String getAccountsHost() {
    return isProduction()
      ? "accounts.homecloud.example"
      : "accounts-fld.homecloud.example";
  }

  public static String getOauthAuthPath() {
    return "/oauth2/auth";
  }

  public static String getLoginUrl() {
    return isProduction()
      ? "accounts.homecloud.example/consumer/login"
      : "accounts-fld.homecloud.example/consumer/login";
  }

  public static String getApiHost() {
    return isProduction()
      ? "api.homecloud.example"
      : "api-fld.homecloud.example";
  }

  public static String getNestHost() {
    return isProduction()
      ? "nest.homecloud.example"
      : "nest-fld.homecloud.example";
  }

  public static String getDrsHost() {
    return isProduction()
      ? "drs.homecloud.example"
      : "drs-fld.homecloud.example";
  }

  public static String getWcaLoginPath() {
    return "/wca/login";
  }
}
