/*
 * Keeps one appliance's identity, status strings, a string-keyed attribute map and a feature map.
 * Setters ignore null, so each field keeps its "" default until a real value arrives.
 * updateAttributes merges a batch of attribute values, then derives the serial, model, type code
 * and display type from it. It resolves the type alias through the ApplianceRegistry singleton,
 * which also creates and updates instances through these setters.
 */
package com.ge.commonframework.appliance;

import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the identity, status values and attribute values of a single appliance.
 */
public class  ApplianceInfo {

  private String applianceId = "";
  private String presence = "";
  private String typeCode = "";
  private String serialNumber = "";
  private String modelNumber = "";
  private String applianceType = "";
  private String firmwareVersion = "";
  private String location = "";
  private String acmStatus = "";
  private String appStatus = "";
  private String snooze = "";
  /**
   * Maps a feature name to "enabled"; a name that is absent reads as "not_found".
   */
  private HashMap<String, String> features = new HashMap<>();
  /**
   * Keys are matched exactly, with no case folding, and values are kept as the strings received.
   */
  private HashMap<String, String> attributes = new HashMap<>();

  //constructors
  // Default Constructor
  public ApplianceInfo() {
  }
  // Constructor
  public ApplianceInfo(String applianceId, String presence) {
    this.applianceId = applianceId;
    this.presence = presence;
  }
  // snooze
  public String getSnooze() {
    return snooze;
  }

  public void setSnooze(String snooze) {
    if (snooze != null) this.snooze = snooze;
  }
  // acmStatus
  public String getAcmStatus() {
    return acmStatus;
  }

  public void setAcmStatus(String acmStatus) {
    if (acmStatus != null) this.acmStatus = acmStatus;
  }
  // appStatus
  public String getAppStatus() {
    return appStatus;
  }

  public void setAppStatus(String appStatus) {
    if (appStatus != null) this.appStatus = appStatus;
  }
  // applianceId
  public String getApplianceId() {
    return applianceId;
  }

  public void setApplianceId(String applianceId) {
    if (applianceId != null) this.applianceId = applianceId;
  }

  // presence
  public String getPresence() {
    return presence;
  }

  public void setPresence(String presence) {
    if (presence != null) this.presence = presence;
  }

  // typeCode
  public String getTypeCode() {
    return typeCode;
  }

  public void setTypeCode(String typeCode) {
    if (typeCode != null) this.typeCode = typeCode;
  }

  // serialNumber
  public String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Null or empty input keeps the current value. When raw is true the text is stored as given, as
   * restoreAppliance does with saved values; otherwise it is passed through
   * UnitConverter.hexToAsciiNullTerminated.
   */
  public void setSerialNumber(String serialNumber, boolean raw) {
    if ((serialNumber != null) && (!serialNumber.equals(""))) {
    	if(raw) {
    		this.serialNumber = serialNumber;
    	} else {
    		this.serialNumber = UnitConverter.hexToAsciiNullTerminated(serialNumber);
    	}
    }
  }

  // modelNumber
  public String getModelNumber() {
    return modelNumber;
  }

  /**
   * Follows the same rule as setSerialNumber, except that the non-raw path uses
   * UnitConverter.hexToAsciiRaw.
   */
  public void setModelNumber(String modelNumber, boolean raw) {
    if ((modelNumber != null) && (!modelNumber.isEmpty())) {
    	if(raw) {
    		this.modelNumber = modelNumber;
    	} else {
    		this.modelNumber = UnitConverter.hexToAsciiRaw(modelNumber);
    	}
    }
  }
  //  Appliance Type
  public String getApplianceType() {
    return applianceType;
  }

  /**
   * Null or empty input derives the name from the current typeCode, so typeCode must be set first
   * to get a real name. Any letter case of "refrigerator" becomes "Fridge", and every other name
   * is kept as given.
   */
  public void setApplianceType(String s) {
    if (s == null || s.length() <= 0) {
      applyDefaultTypeName();
    } else {
      applianceType = s.toLowerCase().equals("refrigerator") ? "Fridge" : s;
    }
  }

  // firmwareVersion
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    if (firmwareVersion != null) this.firmwareVersion = firmwareVersion;
  }

  //attributes
  public String getAttribute(String keyPath) {
    // A missing key gives "" rather than null.
    String value = "";
    if ((attributes != null) && (attributes.containsKey(keyPath))) {
      value = attributes.get(keyPath);
    }
    return value;
  }

  public void putAttribute(String keyPath, String value) {
    if ((keyPath != null) && (value != null)) {
      attributes.put(keyPath, value);
    }
  }

  /**
   * This is the live map, so a caller's changes alter this appliance.
   */
  public HashMap<String, String> getAttributes() {
    return attributes;
  }

  public void clearAttributes() {
    attributes.clear();
  }

  /**
   * Keys present in newValues replace existing entries, and all other keys stay. The serial number
   * is set before the alias is resolved because resolveAlias matches against it. resolveAlias
   * lowercases its key, so newValues needs a "0x0008" entry. The resolved alias overwrites the raw
   * "0x0008" entry and becomes the type code.
   */
  public void updateAttributes(HashMap<String, String> newValues) {
    if (newValues != null) {
      attributes.keySet().removeAll(newValues.keySet());
      attributes.putAll(newValues);
      setSerialNumber(newValues.get("0x0001"), false);  // 0x0001 == serialNumber
      setModelNumber(newValues.get("0x0002"), false);   // 0x0002 == modelNumber
      String typeAlias = newValues.get("0x0008"); // 0x0008 == typeAlias
      typeAlias = ApplianceRegistry.getInstance().resolveAlias(typeAlias, this.serialNumber);
      putAttribute("0x0008", typeAlias);
      setTypeCode(typeAlias);
      // A type name that is already set, for example by setApplianceType, is kept; only an empty
      // one is derived from the new type code.
      if (applianceType == null || applianceType.equals("")) {
        applyDefaultTypeName();
      }
    }
  }

  // Derives a display name for the appliance from its type code.
  private void applyDefaultTypeName() {
    // Codes are compared case-sensitively, so "0A" or "ff" reach the default. Any unlisted code,
    // including "", yields "Unknown".
    switch(typeCode) {
      case "00":
        applianceType = "Water Heater";
        break;
      case "01":
        applianceType = "Dryer";
        break;
      case "02":
        applianceType = "Washer";
        break;
      case "03":
        applianceType = "Fridge";
        break;
      case "04":
        applianceType = "Microwave";
        break;
      case "05":
        applianceType = "Advantium";
        break;
      case "06":
        applianceType = "Dishwasher";
        break;
      case "07":
        applianceType = "Oven";
        break;
      case "08":
        applianceType = "Electric Range";
        break;
      case "09":
        applianceType = "Gas Range";
        break;
      case "0a":
        applianceType = "Air Conditioner";
        break;
      case "11":
        applianceType = "Cooktop";
        break;
      case "0c":
        applianceType = "Pizza Oven";
        break;
      case "0e":
        applianceType = "Split Air Conditioner";
        break;
      case "0d":
        applianceType = "Gas Cooktop";
        break;
      case "0f":
        applianceType = "Hood";
        break;
      case "10":
    	applianceType = "Home Water Filter";
        break;
      case "FF":
        applianceType = "Unknown";
        break;
      default:
        applianceType = "Unknown";
        break;
    }
  }

  /**
   * Earlier features are dropped first, so the given list becomes the full set; flist must not be
   * null.
   */
  public void setEnabledFeatures(List<String> flist) {
    features.clear();
    for(String f : flist) {
      features.put(f, "enabled");
    }
  }

  public String getFeatureState(String featureName) {
    return features.containsKey(featureName) ? features.get(featureName) : "not_found";
  }
}
