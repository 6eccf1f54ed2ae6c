/*
 * Bundles two ints and four strings into one mutable StatusDecoder record, alongside two shared
 * marker strings.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StatusDecoder;

public class KCupStatus extends StatusDecoder {

    public int size, position;
    public String code, brand, description, name;
    public static String NOT_PRESENT = "Not Present KCup";
    public static String PRESENT = "Present KCup";

    /**
     * The argument order is name, position, size, code, brand, description; passing size and
     * position in the wrong order still compiles.
     */
    public KCupStatus(String name, int position, int size, String code, String brand, String description) {
        this.size = size;
        this.position = position;
        this.brand = brand;
        this.description = description;
        this.name = name;
        this.code = code;
    }

}
