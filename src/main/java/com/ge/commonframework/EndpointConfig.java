/*
 * Returns backend addresses for one of two environments, production or field, chosen by a bit in
 * the static environmentFlags. Built-in hosts and paths are fixed here, while app key, SSO,
 * redirect, nest, drs and callback addresses stay empty until their setters run, so those setters
 * must be called before the matching getters. Built-in addresses pass through standIn before being
 * returned. Addresses stored by setters are returned as stored.
 */
package com.ge.commonframework;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class EndpointConfig {
  /**
   * isProduction tests only this bit of environmentFlags; it ignores every other bit.
   */
  private static final int PRODUCTION_FLAG = 0x0002;
  /**
   * The field is public and mutable, so it can be set directly as well as through
   * setEnvironmentFlags; the default 0 selects the field addresses.
   */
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
   * These fields start as "" and stay that way until the matching setter runs, so their getters
   * return "" before configuration.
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

  /**
   * With flags 6, 6 & 2 = 2, which selects production; with flags 4, 4 & 2 = 0, which selects
   * field.
   */
  public static boolean isProduction() {
    return (environmentFlags & PRODUCTION_FLAG) > 0;
  }
  
  public static String getApplianceUrl() {
    return standIn(isProduction() ? applianceUrl : applianceFldUrl);
  }

  public static String getTimezoneUrl() {
    return standIn(isProduction() ? timezoneUrl : timezoneFldUrl);
  }

  /**
   * Returns the same address as getOauthTokenUrl, because both delegate to getAccountsTokenUrl.
   */
  public static String getTokenUrl() {
    return getAccountsTokenUrl();
  }

  public static String getAccountsTokenUrl() {
    return standIn(isProduction()
      ? "accounts.homecloud.example/oauth2/token"
      : "accounts-fld.homecloud.example/oauth2/token");
  }

  public static String getOauthTokenUrl() {
    return getAccountsTokenUrl();
  }

  public static String getMdtUrl() {
    return standIn(isProduction() ? mdtUrl : mdtFldUrl);
  }

  public static String getAccountsGetTokenUrl() {
    return standIn(isProduction()
      ? "accounts.homecloud.example/oauth2/getoken"
      : "accounts-fld.homecloud.example/oauth2/getoken");
  }

  /**
   * Addresses set at run time skip standIn and are returned exactly as the setter stored them.
   */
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
    return standIn(isProduction()
      ? "accounts.homecloud.example/consumer/forgotpwd/display"
      : "accounts-fld.homecloud.example/consumer/forgotpwd/display");
  }

  public static String getAccountsHost() {
    return standIn(isProduction()
      ? "accounts.homecloud.example"
      : "accounts-fld.homecloud.example");
  }

  public static String getOauthAuthPath() {
    return "/oauth2/auth";
  }

  public static String getLoginUrl() {
    return standIn(isProduction()
      ? "accounts.homecloud.example/consumer/login"
      : "accounts-fld.homecloud.example/consumer/login");
  }

  public static String getApiHost() {
    return standIn(isProduction()
      ? "api.homecloud.example"
      : "api-fld.homecloud.example");
  }

  public static String getNestHost() {
    return standIn(isProduction()
      ? "nest.homecloud.example"
      : "nest-fld.homecloud.example");
  }

  public static String getDrsHost() {
    return standIn(isProduction()
      ? "drs.homecloud.example"
      : "drs-fld.homecloud.example");
  }

  /**
   * The one run-time setting that points the app at the stand-ins in stubs/servers on this machine:
   * the Java system property "cafe.standin", set to "PORT:CA_FILE" (the cloud stand-in's port and
   * the PEM file of the stand-ins' own CA). Unset by default. While it is set, every cloud address
   * (these getters, HttpManager's endpoints) names https://127.0.0.1:PORT instead of its host, and
   * the pinning code trusts that CA beside its own CA and pins (standInCa()).
   */
  private static String[] standInSetting() {
    String setting = System.getProperty("cafe.standin");
    // A limit of 2 splits only at the first colon, so "8443:C:\ca.pem" gives port "8443" and path
    // "C:\ca.pem". The property is read on every call, so a change takes effect on the next getter
    // call.
    return setting == null || setting.isEmpty() ? null : setting.split(":", 2);
  }

  /**
   * The address ("host", "host/path" or "https://host/path") with its host replaced by the
   * stand-in's while the setting is set; unchanged otherwise.
   */
  public static String standIn(String address) {
    String[] setting = standInSetting();
    if (setting == null) return address;
    int start = address.indexOf("://") < 0 ? 0 : address.indexOf("://") + 3;
    int end = address.indexOf('/', start) < 0 ? address.length() : address.indexOf('/', start);
    return address.substring(0, start) + "127.0.0.1:" + setting[0] + address.substring(end);
  }

  /**
   * The stand-ins' CA while the setting is set; null otherwise, so nothing trusts the stand-ins.
   */
  public static X509Certificate standInCa() {
    String[] setting = standInSetting();
    if (setting == null) return null;
    // The file is opened again on every call. A setting with no colon has no setting[1]; that
    // exception, like a missing file or an unparsable certificate, is caught below and yields
    // null.
    try (InputStream in = new FileInputStream(setting[1])) {
      return (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(in);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String getWcaLoginPath() {
    return "/wca/login";
  }
}
