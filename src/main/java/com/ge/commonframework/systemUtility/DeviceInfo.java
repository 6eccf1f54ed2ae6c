/*
 * Reads app version and device details from the package manager and Build, caching several in
 * public static fields, and builds a QR lookup URL for an appliance from its serial and model
 * numbers in ApplianceRegistry.
 */
package com.ge.commonframework.systemUtility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ge.commonframework.appliance.ApplianceRegistry;

/**
 * Utility to get device information such as version name, version code and OS version etc
 * <p>
 * buildQrUrl() method is used to build a url with serial number and model number in order to get the QR info
 */

public class DeviceInfo {

    public static int versionCode;
    public static String versionName;
    public static String model;

    static {
        model = "";
        versionName = "";
    }

    /**
     * Fills both versionName and versionCode; if the package is not found the previous values
     * remain, initially an empty name and code 0.
     */
    public static String loadVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        model = Build.MODEL;
        return model;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns an empty string when the registry has no serial; otherwise the serial goes in the M
     * parameter and the model, only when non-empty, in S, so serial 123 with no model makes the
     * URL end in &K=&M=123.
     */
    public static String buildQrUrl(String deviceId) {
        String qrmodenumber = "";
        String serialNumber = ApplianceRegistry.getInstance().getSerialNumber(deviceId);
        String modelNumber = ApplianceRegistry.getInstance().getModelNumber(deviceId);
        if (serialNumber == null || serialNumber.isEmpty()) {
            return qrmodenumber;
        }
        else
        {
            qrmodenumber += "http://qr.vendor.example/qr?";
            qrmodenumber += "&P=B&K=";
            qrmodenumber += "&M=" + serialNumber;
            if ((modelNumber!=null) && !modelNumber.isEmpty()){
                qrmodenumber +="&S="+ modelNumber ;
            }
        }
        return qrmodenumber;
    }
}
