/*
 * Plain holder of one notification's settings, with a getter and a setter for each field and no
 * checks on any of them. sequence is kept as text rather than a number, and defaultValue stays
 * false until it is set.
 */
package com.ge.commonframework.https.jsonstructure.notification;

/**
 * One notification a product line offers.
 */
public class NotificationData {
    private String sequence;
    private String name;
    private String displayName;
    private String description;
    /**
     * Read through getDefaultValue rather than an is-prefixed getter.
     */
    private boolean defaultValue;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
