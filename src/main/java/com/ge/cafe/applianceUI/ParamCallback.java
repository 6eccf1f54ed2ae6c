/*
 * Callback that receives one component, key and value string triple per apply call.
 */
package com.ge.cafe.applianceUI;

public interface ParamCallback {
    void apply(String component, String key, String value);
}
