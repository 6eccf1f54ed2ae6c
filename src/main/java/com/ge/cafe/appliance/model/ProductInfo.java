/*
 * Holds five public strings, which the constructor assigns in name, model, serial, version,
 * firmware order.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StatusDecoder;

public class ProductInfo extends StatusDecoder {
    public String name, model, serial, version, firmware;

    public ProductInfo(String name, String model, String serial, String version, String firmware) {
        this.name = name;
        this.model = model;
        this.serial = serial;
        this.version = version;
        this.firmware = firmware;
    }
}
