/*
 * Gson model of one recipe entry: its food types, whether a secondary food type exists, and its
 * cooking configurations.
 */
package com.ge.cafe.recipe;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FoodProfile {
  @SerializedName("food_types")
  public List<String> foodTypes = new ArrayList<>();

  @SerializedName("secondary_food_type_existing")
  public boolean secondaryFoodTypeExisting;

  @SerializedName("cooking_configuration")
  public List<CookingConfiguration> cookingConfigurations = new ArrayList<>();
}
