/*
 * Keeps the app-wide list of ApplianceInfo objects behind one eagerly created instance and finds
 * appliances by exact ID with linear scans. Per-ID setters change the matching ApplianceInfo. The
 * status setters also save their value through DataManager under "<id>-<field>" keys, which
 * restoreAppliance reads back, using the context given to setContext. Type codes registered with
 * registerKeys decide which saved appliances restoreAppliances brings back and how resolveAlias
 * maps an alias. setApplianceAttribute also posts the change over XMPP while connected.
 */
package com.ge.commonframework.appliance;

import android.content.Context;

import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The ApplianceRegistry is an application-scoped collection of ApplianceInfo objects.
 */

public class ApplianceRegistry {

  /**
   * Created when the class loads and never reassigned here, so every getInstance call returns this
   * same object.
   */
  private static ApplianceRegistry instance = new ApplianceRegistry();
  /**
   * Insertion order is kept, so the position-based methods index in the order appliances were
   * added; addAppliance skips duplicate IDs.
   */
  private ArrayList<ApplianceInfo> appliances = new ArrayList<>();
  private Context context = null;
  /**
   * Maps a lowercased type code to a map from regex pattern to resolved alias; registerKeys
   * creates each inner map empty.
   */
  private HashMap<String, HashMap<String, String>> keyAliases = new HashMap<>();
  public static boolean configured = false;
  public static String accountId = "";
  public static String accountToken = "";
  public static String accountRegion = "";
  public static String accountSecret = "";

  public static ApplianceRegistry getInstance() {
    return instance;
  }

  /**
   * Returns true if at least one argument was non-null. Registering a key again keeps its existing
   * map.
   */
  public boolean registerKeys(String... aliases) {
    boolean result = false;
    if (aliases != null) {
      for (String a: aliases) {
        if (a != null) {
          String key = a.toLowerCase();
          if (!keyAliases.containsKey(key)) {
            keyAliases.put(key, new HashMap<String, String>());
          }
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * An empty pattern map accepts any alias, so a key registered only through registerKeys matches
   * every serial number, while an unregistered key never matches. String.matches must match the
   * whole alias: pattern "AB.*" matches "AB123" but not "XAB1".
   */
  public boolean matchesPattern(String key, String alias) {
    key = key.toLowerCase();
    if (keyAliases.containsKey(key)) {
      HashMap<String,String> aliases = keyAliases.get(key);
      if (aliases.isEmpty()) return true;
      Set<String> patterns = aliases.keySet();
      if (!patterns.isEmpty()) {
        for (String pattern: patterns) {
          if (alias.matches(pattern)) return true;
        }
      }
    }
    return false;
  }

  /**
   * The alias is tested against each pattern in hash-map order, and the first match wins. With no
   * match, including when the pattern map is empty, the lowercased key is returned: "FF" gives
   * "ff".
   */
  public String resolveAlias(String key, String alias) {
    key = key.toLowerCase();
    if (keyAliases.containsKey(key)) {
      HashMap<String,String> aliases = keyAliases.get(key);
      Set<String> patterns = aliases.keySet();
      if (!patterns.isEmpty()) {
        for (String pattern: patterns) {
          if (alias.matches(pattern)) {
            return aliases.get(pattern);
          }
        }
      }
    }
    // No match found; simply return the key back.
    return key;
  }

  /**
   * Null is refused, and the previous context is kept.
   */
  public boolean setContext(Context context) {
    boolean result = false;
    if (context != null) {
      this.context = context;
      result = true;
    }
    return result;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Empty IDs and IDs already present are skipped, so the first presence given for an ID is kept.
   * A null argument throws.
   */
  public void addAppliance(String applianceId, String presence) {
    if ((!applianceId.equals("")) && (!presence.equals(""))) {
      if (appliances != null) {
        boolean isNew = true;
        for (ApplianceInfo appliance : appliances) {
          if (appliance.getApplianceId().equals(applianceId)) {
            isNew = false;
            break;
          }
        }
        if (isNew) {
          appliances.add(new ApplianceInfo(applianceId, presence));
        }
      }
    }
  }

  public int getApplianceCount() {
    return appliances.size();
  }

  /**
   * position follows insertion order; an out-of-range index makes ArrayList.get throw.
   */
  public String getApplianceIdAt(int position)
      throws ArrayIndexOutOfBoundsException {
    return appliances.get(position).getApplianceId();
  }

  public boolean containsAppliance(String applianceId) {
    boolean result = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        result = true;
        break;
      }
    }
    return result;
  }

  public ArrayList<String> getApplianceIds() {
    ArrayList<String> appIds = new ArrayList<>();
    for (ApplianceInfo appliance : appliances) {
      appIds.add(appliance.getApplianceId());
    }
    return appIds;
  }

  public String getApplianceTypeAt(int position)
      throws ArrayIndexOutOfBoundsException {
    return appliances.get(position).getApplianceType();
  }

  public String getApplianceType(String applianceId) {
    String type = "";
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        type = appliance.getApplianceType();
        break;
      }
    }
    return type;
  }

  public boolean setApplianceType(String applianceId, String applianceType) {
    boolean result = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        result = true;
        appliance.setApplianceType(applianceType);
        break;
      }
    }
    return result;
  }

  public String getPresenceAt(int position)
      throws ArrayIndexOutOfBoundsException {
    return appliances.get(position).getPresence();
  }

  public String getPresence(String applianceId) {
    if (applianceId != null) {
      for (ApplianceInfo appliance : appliances) {
        if (applianceId.equals(appliance.getApplianceId())) {
          return appliance.getPresence();
        }
      }
    }
    return "";
  }

  public boolean setPresence(String applianceId, String presence) {
    boolean result = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        result = true;
        appliance.setPresence(presence);
        break;
      }
    }
    return result;
  }

  public String getTypeCodeAt(int position)
    throws ArrayIndexOutOfBoundsException {
    return appliances.get(position).getTypeCode();
  }

  public String getTypeCode(String applianceId) {
    String typeCode = "";
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        typeCode = appliance.getTypeCode();
        break;
      }
    }
    return typeCode;
  }

  public boolean setTypeCode(String applianceId, String typeCode) {
    boolean result = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        result = true;
        appliance.setTypeCode(typeCode);
        break;
      }
    }
    return result;
  }

  public String getAttribute(String applianceId, String keyPath) {
    String value = "";
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        value = appliance.getAttribute(keyPath);
        break;
      }
    }
    // Gives "" both for an unknown ID and for a missing key.
    return (value == null) ? "" : value;
  }

  /**
   * For an unknown ID this returns false and sends nothing.
   */
  public boolean setApplianceAttribute(String applianceId, String keyPath,
                                       String value) {
    boolean matched = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        // The caller's value is stored first; for "0x0008" it is then overwritten with the
        // resolved alias.
        appliance.putAttribute(keyPath, value);
        matched = true;
        if (keyPath.equals("0x0001")) {  // "serialNumber"
          appliance.setSerialNumber(value, false);
        }
        if (keyPath.equals("0x0008")) {  // "typeAlias"
          // Resolved against the serial number already held, which is "" if none has been set yet.
          String newValue =  resolveAlias(value, appliance.getSerialNumber());
          appliance.putAttribute("0x0008", newValue);
          appliance.setTypeCode(newValue);
        }
        // While XMPP is disconnected nothing is sent and the change stays local. When connected,
        // the message carries the caller's value, not the resolved alias.
        if (XmppManager.getInstance().isConnected()) {
          String nodePath = "/UUID/erd/" + keyPath;
          XmppManager.getInstance().sendData("POST", nodePath, keyPath, value, applianceId);
        }
        break;
      }
    }
    return matched;
  }

  /**
   * Copies each JSON value in its string form without deriving serial, model or type code, unlike
   * updateFromJson. A JSONException stops the copy, and the keys copied so far are kept.
   */
  public void mergeAttributesFromJson(String applianceId, JSONObject json) {
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        Iterator<String> keys = json.keys();
        try {
          while (keys.hasNext()) {
            String key = keys.next().toString();
            String value = json.get(key).toString();
            appliance.putAttribute(key, value);
          }
        } catch (JSONException ex) {
        }
        break;
      }
    }
  }

  /**
   * All keys are read into a map before the appliance is searched, so a failure while reading the
   * JSON leaves the appliance untouched. Any exception makes the result false.
   */
  public boolean updateFromJson(String applianceId, JSONObject json) {
    boolean result = false;
    try {
        Iterator<String> keys = json.keys();
        HashMap<String, String> attrs = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            String value = json.get(key).toString();
            attrs.put(key, value);
        }
        for (ApplianceInfo appliance : appliances) {
            if (applianceId.equals(appliance.getApplianceId())) {
                appliance.setSerialNumber(attrs.get("0x0001"), false);  // 0x0001 == serialNumber
                appliance.updateAttributes(attrs);
                result = true;
                break;
            }
        }
    } catch (Exception ex) {}
    return result;
  }

  /**
   * Returns the appliance's live map, or null for an unknown ID.
   */
  public HashMap<String, String> getAttributes(String applianceId) {
    HashMap<String, String> attrs = null;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        attrs = appliance.getAttributes();
        break;
      }
    }
    return attrs;
  }

  /**
   * A null applianceId makes equals throw on the first entry; the catch absorbs it, and nothing is
   * cleared.
   */
  public void clearAttributes(String applianceId) {
    try {
      for (ApplianceInfo appliance : appliances) {
        if (applianceId.equals(appliance.getApplianceId())) {
          appliance.clearAttributes();
          break;
        }
      }
    } catch (java.lang.NullPointerException ex) {
    }
  }

  /**
   * Both getters return the live list, so callers see the registry's contents and can alter them.
   */
  public ArrayList<ApplianceInfo> getApplianceList() {
    return appliances;
  }

  public ArrayList<ApplianceInfo> getAppliances() {
    return appliances;
  }

  /**
   * A new list replaces the old one, so a list obtained earlier from getAppliances keeps its old
   * entries.
   */
  public void clearAppliances() {
    this.appliances = null;
    this.appliances = new ArrayList();
  }

  public void removeAppliance(String applianceId) {
    int index = 0;
    // Removing inside the for-each works only because the loop breaks right away; continuing would
    // throw ConcurrentModificationException.
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        appliances.remove(index);
        break;
      } else {
        index++;
      }
    }
  }

  public boolean setSerialNumber(String applianceId, String serialNumber, boolean raw) {
    boolean matched = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        matched = true;
        appliance.setSerialNumber(serialNumber, raw);
        break;
      }
    }
    return matched;
  }

  public String getSerialNumber(String applianceId) {
    String sn = "";
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        sn = appliance.getSerialNumber();
        break;
      }
    }
    return sn;
  }

  public boolean setModelNumber(String applianceId, String modelNumber, boolean raw) {
    boolean matched = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        matched = true;
        appliance.setModelNumber(modelNumber, raw);
        break;
      }
    }
    return matched;

  }

  public String getModelNumber(String applianceId) {
    String mn = "";
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        mn = appliance.getModelNumber();
        break;
      }
    }
    return mn;
  }

  public boolean setFirmwareVersion(String applianceId, String firmwareVersion) {
    boolean matched = false;
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        matched = true;
        appliance.setFirmwareVersion(firmwareVersion);
        break;
      }
    }
    return matched;
  }

  /**
   * The value is saved only when the ID is found, using the context from setContext;
   * restoreAppliance reads the same "-snooze" key back.
   */
  public void setSnooze(String applianceId, String snooze) {
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        appliance.setSnooze(snooze);
        DataManager.StoreDataToLocal(context, applianceId + "-snooze", snooze);
        break;
      }
    }
  }

  public String getSnooze(String applianceId) {
    if (applianceId != null) {
      for (ApplianceInfo appliance : appliances) {
        if (applianceId.equals(appliance.getApplianceId())) {
          return appliance.getSnooze();
        }
      }
    }
    return "";
  }

  /**
   * Saved under "<id>-acmstatus" with the same rules as setSnooze.
   */
  public void setAcmStatus(String applianceId, String acmStatus) {
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        appliance.setAcmStatus(acmStatus);
        DataManager.StoreDataToLocal(context, applianceId + "-acmstatus", acmStatus);
        break;
      }
    }    
  }

  public String getAcmStatus(String applianceId) {
    if (applianceId != null) {
      for (ApplianceInfo appliance : appliances) {
        if (applianceId.equals(appliance.getApplianceId())) {
          return appliance.getAcmStatus();
        }
      }
    }
    return "";
  }

  public void setAppStatus(String applianceId, String appStatus) {
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        appliance.setAppStatus(appStatus);
        DataManager.StoreDataToLocal(context, applianceId + "-appstatus", appStatus);
        break;
      }
    }    
  }

  public String getAppStatus(String applianceId) {
    String as = "";
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        as = appliance.getAppStatus();
        break;
      }
    }
    return as;
  }

  public void setFeatures(String applianceId, List<String> features) {
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        appliance.setEnabledFeatures(features);
        break;
      }
    }
  }

  /**
   * Both an unknown ID and an unknown feature give "not_found".
   */
  public String getFeature(String applianceId, String feature) {
    for (ApplianceInfo appliance : appliances) {
      if (applianceId.equals(appliance.getApplianceId())) {
        return appliance.getFeatureState(feature);
      }
    }
    return "not_found";
  }


  /**
   * Writes the static account fields, which every user of the class shares.
   */
  public void configure(boolean configured, String user, String token, String region, String secret) {
    ApplianceRegistry.configured = configured;
    ApplianceRegistry.accountId = user;
    ApplianceRegistry.accountToken = token;
    ApplianceRegistry.accountRegion = region;
    ApplianceRegistry.accountSecret = secret;
  }

  /**
   * Only appliances whose type code is registered and whose serial number matches one of its
   * patterns are restored; the rest are skipped without notice.
   */
  public void restoreAppliances(ArrayList<ApplianceInfo> appl_list){
    for(ApplianceInfo appl : appl_list){
      String typeCode = appl.getTypeCode();
      String serialNumber = appl.getSerialNumber();

      if (matchesPattern(typeCode, serialNumber)) {
        restoreAppliance(appl);
      }
    }
  }

  public void restoreAppliance(ApplianceInfo appl) {
    // The ID is lowercased before it is added, but lookups compare exactly, so later calls must
    // use the lowercased ID.
    String aid = appl.getApplianceId().toLowerCase();
    // A new entry gets presence "unknown". If the ID already exists the add is skipped, but the
    // setters below still overwrite its fields.
    addAppliance(aid, "unknown");

    String typeCode = appl.getTypeCode();
    String serialNumber = appl.getSerialNumber();
    String modelNumber = appl.getModelNumber();
    String firmwareVersion = appl.getFirmwareVersion();
    String applianceType = appl.getApplianceType();

    // The type code is set before setApplianceType so that an empty saved name is derived from it.
    // raw is true so the saved serial and model text is not converted a second time.
    String type = resolveAlias(typeCode, serialNumber);
    setTypeCode(aid, type);
    setSerialNumber(aid, serialNumber, true);
    setModelNumber(aid, modelNumber, true);
    setFirmwareVersion(aid, firmwareVersion);
    setApplianceType(aid, applianceType);

    // Reads the keys that the status setters write; storing the values again through those setters
    // rewrites the same keys.
    String snooze = DataManager.LoadDataFromLocal(context,aid + "-snooze");
    setSnooze(aid, snooze);
    String acmStatus = DataManager.LoadDataFromLocal(context,aid + "-acmstatus");
    setAcmStatus(aid, acmStatus);
    String appStatus = DataManager.LoadDataFromLocal(context,aid + "-appstatus");
    setAppStatus(aid, appStatus);
  }


  public ApplianceInfo createApplianceInfo(ApplianceItem item) {
    ApplianceInfo applInfo = new ApplianceInfo();

    // The stored credential is parsed as JSON, and the domain is the text after '@' in its "jid":
    // "user@host" gives "host". Any failure leaves domain as "", so the ID ends in "@".
    String credential = DataManager.LoadDataFromLocal(context, "xmppCredential");
    String domain = "";
    try {
      JSONObject xmppJson = (JSONObject) new JSONTokener(credential).nextValue();
      domain = xmppJson.getString("jid").split("@")[1];
    } catch (Exception ex) {
    }

    applInfo.setFirmwareVersion(item.getApplianceId());
    applInfo.setApplianceId(item.getJid() + "@" + domain);
    // This runs before the type code is set, so an empty nickname gives "Unknown" from the
    // still-empty code.
    applInfo.setApplianceType(item.getNickname());
    // "Oven" and "APPL" both map to "07". An unlisted item type leaves the type code as "", and a
    // null type makes the switch throw.
    switch (item.getType()) {
      case ("Water Heater"):
        applInfo.setTypeCode("00");
        break;
      case ("Clothes Dryer"):
        applInfo.setTypeCode("01");
        break;
      case ("Clothes Washer"):
        applInfo.setTypeCode("02");
        break;
      case ("Refrigerator"):
        applInfo.setTypeCode("03");
        break;
      case ("Microwave"):
        applInfo.setTypeCode("04");
        break;
      case ("Advantium"):
        applInfo.setTypeCode("05");
        break;
      case ("Dishwasher"):
        applInfo.setTypeCode("06");
        break;
      case ("Oven"):
        applInfo.setTypeCode("07");
        break;
      case ("APPL"):
        applInfo.setTypeCode("07");
        break;
      case ("Electric Range"):
        applInfo.setTypeCode("08");
        break;
      case ("Gas Range"):
        applInfo.setTypeCode("09");
        break;
      case ("Air Conditioner"):
        applInfo.setTypeCode("0a");
        break;
      case ("Electric Cooktop"):
        applInfo.setTypeCode("0b");
        break;
      case ("Induction Cooktop"):
        applInfo.setTypeCode("11");
        break;
      case ("Pizza Oven"):
        applInfo.setTypeCode("0c");
        break;
      case ("Gas Cooktop"):
        applInfo.setTypeCode("0d");
        break;
      case ("Split Air Conditioner"):
        applInfo.setTypeCode("0e");
        break;
      case ("Hood"):
        applInfo.setTypeCode("0f");
        break;
      case ("Home Water Filter"):
        applInfo.setTypeCode("10");
        break;
      case ("Unknown"):
        applInfo.setTypeCode("FF");
        break;
    }
    return applInfo;
  }
}
