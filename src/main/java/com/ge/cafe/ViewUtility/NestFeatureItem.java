/*
 * Holds one feature row's switch state, title, description and summary for NestDescriptionAdapter.
 */
package com.ge.cafe.ViewUtility;

public class NestFeatureItem {
    public boolean enabled;
    public String title;
    public String description;
    public String summary;
}
