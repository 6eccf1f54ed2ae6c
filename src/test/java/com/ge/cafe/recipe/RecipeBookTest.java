package com.ge.cafe.recipe;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeBookTest {
  private static final String JSON = "{\"name\":\"book\",\"recipes\":[{\"food_types\":[\"Steak\",\"Ribeye\"],"
      + "\"secondary_food_type_existing\":true,\"cooking_configuration\":[{\"name\":\"Medium\","
      + "\"set_temperature\":135,\"min_thickness\":0.5,\"max_thickness\":2.0,"
      + "\"target_time_per_thickness_set\":[{\"minimum\":0.5,\"maximum\":1.0,\"target_time_mins\":60},"
      + "{\"minimum\":1.0,\"maximum\":2.0,\"target_time_mins\":90}]}]}]}";

  @Test
  public void recipeParsedFromJsonTravelsThroughAParcel() {
    RecipeBook book = new Gson().fromJson(JSON, RecipeBook.class);
    CookingConfiguration medium = book.recipes.get(0).cookingConfigurations.get(0);

    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(medium, 0);
    parcel.setDataPosition(0);
    CookingConfiguration copy = parcel.readParcelable(CookingConfiguration.class.getClassLoader());
    parcel.recycle();

    assertEquals("Medium", copy.name);
    assertEquals(135, copy.setTemperature);
    assertEquals(2.0f, copy.maxThickness, 0f);
    assertEquals(2, copy.targetTimes.size());
    ThicknessTarget thick = (ThicknessTarget) copy.targetTimes.get(1);
    assertEquals(1.0f, thick.minimum, 0f);
    assertEquals(90, thick.targetTimeMins);
  }
}
