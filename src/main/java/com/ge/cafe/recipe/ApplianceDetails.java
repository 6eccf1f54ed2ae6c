/*
 * Plain holder for an appliance's type and variant ids and display text.
 */
package com.ge.cafe.recipe;

public class ApplianceDetails {
  public int typeId;
  public int variantId;
  public String label = "";
  public String subtitle = "";
  public String category = "";
}
