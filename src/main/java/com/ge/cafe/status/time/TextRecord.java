/*
 * Holds a title, subtitle, description and integer priority as public mutable fields.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.StatusDecoder;

public class TextRecord extends StatusDecoder {

    /**
     * This count is static and shared by all instances; the constructor does not change it.
     */
    static public int createdCount = 0;

    public String title;
    public String subtitle;
    public String description;
    public int priority;

    public TextRecord(String title, String subtitle, String description, int priority) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.priority = priority;
    }
}
