/*
 * Holds a status text and a flag as mutable static fields that the whole process shares.
 */
package com.ge.cafe.commissioning;

public class CommissioningSettings {

    public static String statusText = "";
    public static boolean statusFlag = false;

}
