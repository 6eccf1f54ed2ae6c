/*
 * Gson model for a named collection of food profiles read from JSON.
 */
package com.ge.cafe.recipe;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecipeBook {
  public String name;
  @SerializedName("recipes")
  public List<FoodProfile> recipes = new ArrayList<>();
}
