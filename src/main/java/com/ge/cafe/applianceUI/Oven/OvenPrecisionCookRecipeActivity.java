/*
 * Hosts the precision-cooking screens. It picks the first recipe-list fragment from the selected
 * device's type name, then acts as delegate for that fragment and for the favorites list:
 * navigation, dialogs, recipe lookups and storing favorites. Recipe data is parsed once from a
 * JSON asset into RecipeBook objects, and the category, technique and variant lists are built from
 * it on demand and cached in maps. Favorites are kept in a private SharedPreferences file as Gson
 * JSON strings, keyed by a numeric label. loadRecipes runs in onCreate before any lookup, since
 * the lookup methods iterate recipes directly.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.AlertDialogFragment;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.recipe.ApplianceDetails;
import com.ge.cafe.recipe.CookingConfiguration;
import com.ge.cafe.recipe.FoodProfile;
import com.ge.cafe.recipe.RecipeBook;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OvenPrecisionCookRecipeActivity extends android.support.v7.app.AppCompatActivity implements
    OvenPrecisionCookFavoriteListFragment.FavoriteDelegate,
    OvenPrecisionCookRecipeListFragment.ScheduleDelegate, OvenPrecisionCookRecipeListFragment.UiDelegate {

  /**
   * Caches getRecipesForFood results per category; a category is computed once, and later calls
   * return the same list instance.
   */
  private HashMap<String, List<String>> cachedSubItems = new HashMap<>();
  /**
   * Maps each technique to the distinct variants found after '@' in its food types, in the order
   * they were first seen.
   */
  private HashMap<String, List<String>> variantsByName = new HashMap<>();

    /**
     * Read from the launching intent. When it is absent, getCookState returns null and the model
     * string below falls back to empty.
     */
    private ClosedLoopDeviceInfo selectedDeviceInfo;
  public String selectedJid = "";

  private SharedPreferences favoritePrefs;

  private List<RecipeBook> recipes;
  private List<String> recipeNames;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recipe_main);

    Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
    toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
    selectedJid = getIntent().getStringExtra("SelectedJid");

    setSupportActionBar(toolbar);

    TextView nickName = (TextView) findViewById(R.id.nick_name_label);
    nickName.setText(getResources().getString(R.string.fragment_oven_precision_cooking));

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back navigation first unwinds fragments added by pushFragment and closes the activity
        // only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
          getSupportFragmentManager().popBackStack();
        } else {
          finish();
        }
      }
    });

    selectedDeviceInfo = getIntent().getParcelableExtra("ClosedLoopCookingSelectedDeviceInfo");
        // The model string chooses the first newInstance argument below: one type name gives 3,
        // two others give 4, and anything else, including a missing device, gives 0.
        String model = (selectedDeviceInfo == null) ? "" : selectedDeviceInfo.typeName;

    if ("Paragon".equals(model)) {
      // The fragment is set up only on first creation, not when restoring from saved state; the
      // recipes are loaded on every creation below.
      if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, OvenPrecisionCookRecipeListFragment.newInstance(3, null))
            .commit();
      }
    } else if ("HestanCuePan".equals(model)
        || "HestanCuePot".equals(model)) {
      if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, OvenPrecisionCookRecipeListFragment.newInstance(4, null))
            .commit();
      }
    } else {
      if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, OvenPrecisionCookRecipeListFragment.newInstance(0, null))
            .commit();
      }
    }

    // Runs on every creation, restores included, so restored fragments also find the recipes
    // loaded.
    loadRecipes();

    selectedJid = getIntent().getStringExtra("SelectedJid");

    // MODE_PRIVATE makes the favorites file readable only by this app.
    favoritePrefs = getSharedPreferences("shared_preference_name_favorite_item", MODE_PRIVATE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_kitchen_popup, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.close) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setTitle(String title) {
    ((TextView) findViewById(R.id.nick_name_label)).setText(title);
  }

  @Override
  public void pushFragment(Fragment fragment) {
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, fragment)
        .addToBackStack((String) null)
        .commit();
  }

  @Override
  public void showAlert(int code, String title, String message, String buttonText1, String buttonText2, final DialogInterface.OnClickListener callback) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {

      String dialogName = "tag_start_cooking_notification_dialog";

      // Every alert uses this one fixed tag, so a call made while such a dialog is still attached
      // is dropped, callback included.
      Fragment frag = fm.findFragmentByTag(dialogName);
      if (frag == null) {
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(
            code, title, message, buttonText1, buttonText2, R.style.ovenDialogTheme);

        alertDialog.setButtonListener(callback);
        alertDialog.show(fm, dialogName);
      }
    }
  }

  @Override
  public void showNotReady() {
    new LinkifyDialog(this, R.string.fragment_oven_closed_loop_cooking_no_device_activated, R.string.popup_button_OK, null).show();
  }

  @Override
  public void showTemperatureRangeDialog(boolean isFahrenheit) {

    int code;
    if (isFahrenheit) {
      code = R.string.fragment_oven_closed_loop_cooking_hestan_cue_temperature_scope_f;
    } else {
      code = R.string.fragment_oven_closed_loop_cooking_hestan_cue_temperature_scope_c;
    }

    new LinkifyDialog(this, code, R.string.popup_button_OK, null).show();
  }

  @Override
  public ClosedLoopDeviceInfo getCookState() {
    return selectedDeviceInfo;
  }

  @Override
  public List<String> getTechniqueNames(boolean fahrenheit) {
    // Chooses the Celsius or Fahrenheit array. Arrays.asList returns a fixed-size list, so callers
    // cannot add or remove entries.
    int resourceID = R.array.closed_loop_cooking_technique_c;
    if (fahrenheit) {
      resourceID = R.array.closed_loop_cooking_technique_f;
    }
    return Arrays.asList(getResources().getStringArray(resourceID));
  }

  @Override
  public List<String> getCategoryNames() {
    // Built once from recipes in file order; later calls return the same list.
    if (recipeNames == null) {
      // cache results
      recipeNames = new ArrayList<>();

      for (RecipeBook book : recipes) {
        recipeNames.add(book.name);
      }
    }

    return recipeNames;
  }

  @Override
  public List<String> getRecipesForFood(String category) {
    List<String> ret;
    // On a cache miss, the first book whose name matches case-insensitively is used. An unknown
    // category yields an empty list, and that empty list is cached too.
    if (! cachedSubItems.containsKey(category)) {
      ret = new ArrayList<>();

      RecipeBook book = null;
      for (RecipeBook rb : recipes)
        if (rb.name.equalsIgnoreCase(category)) {
          book = rb;
          break;
        }

      if (book != null) {
        for (FoodProfile profile : book.recipes) {
          if (profile.secondaryFoodTypeExisting) {
            // food type is stored as "technique@variant"
            String[] vals = profile.foodTypes.get(0).split("@");

            // For example, the food type A@B adds technique A to ret once and adds B to A's list
            // of variants.
            String technique = vals[0];
            String variant = vals[1];

            if (! ret.contains(technique))
              ret.add(technique);

            // variantsByName is filled only here. getRecipeVariants returns null and
            // hasVariants(String) returns false for a technique until its category has been listed.
            if (variantsByName.containsKey(technique)) {
              List<String> l = variantsByName.get(technique);
              if (!l.contains(variant))
                l.add(variant);
            } else {
              List<String> l = new ArrayList<>();
              l.add(variant);
              variantsByName.put(technique, l);
            }

          } else {
            // Profiles without a variant add all their food types as they are, with no
            // de-duplication.
            ret.addAll(profile.foodTypes);
          }
        }
      }

      cachedSubItems.put(category, ret);
    } else {
      ret = cachedSubItems.get(category);
    }

    return ret;
  }

  @Override
  public List<String> getRecipeVariants(String technique) {
    return variantsByName.get(technique);
  }

  @Override
  public boolean hasVariants(String technique) {
    return variantsByName.containsKey(technique);
  }

  @Override
  public ArrayList<CookingConfiguration> getRecipeSettings(String category, String technique, String variant) {
    // Example: for category C, technique T and variant V, only C's book is searched. A profile
    // flagged as having variants matches on T@V, and any other profile matches on T alone. Only
    // the first matching profile's configurations are returned. If no book or no profile matches,
    // the list is empty.
    ArrayList<CookingConfiguration> ret = new ArrayList<>();

    ArrayList<FoodProfile> foodProfiles = new ArrayList<>();

    for (RecipeBook book : recipes) {
      if (book.name.equalsIgnoreCase(category)) {
        foodProfiles.addAll(book.recipes);
        break;
      }
    }

    if (foodProfiles.size() > 0) {
      for (FoodProfile foodProfile : foodProfiles) {

        String t = technique;

        if (foodProfile.secondaryFoodTypeExisting) {
          t = t + "@" + variant;
        }

        if (foodProfile.foodTypes.contains(t)) {
          ret.addAll(foodProfile.cookingConfigurations);

          break;
        }
      }
    }

    return ret;
  }

  @Override
  public String resolveRecipeId(String foodType) {
    // Returns the name of the last book, in file order, that holds the food type, because break
    // leaves only the inner loop. Returns an empty string when no book holds it.
    String ret = "";

    for (RecipeBook book : recipes) {
      for (FoodProfile foodProfile : book.recipes) {

        if (foodProfile.foodTypes.contains(foodType)) {
          ret = book.name;
          break;
        }
      }
    }

    return ret;
  }

  @Override
  public List<ApplianceDetails> getFavorites() {

    // Every value in the favorites file is read as a JSON string describing a favorite.
    Map<String, ?> prefsMap = favoritePrefs.getAll();

    List<ApplianceDetails> ret = new ArrayList<>();
    for (Object value : prefsMap.values()) {
      ApplianceDetails m = new Gson().fromJson((String) value, ApplianceDetails.class);
      ret.add(m);
    }

    if (! ret.isEmpty()) {
      // Sorts by the numeric value of the label, so labels 2, 10 and 0 come out as 0, 2, 10 rather
      // than in string order.
      Collections.sort(ret, new Comparator<ApplianceDetails>() {
        @Override
        public int compare(ApplianceDetails lhs, ApplianceDetails rhs) {
          return Integer.valueOf(lhs.label) - Integer.valueOf(rhs.label);
        }
      });
    }

    return ret;
  }

  @Override
  public boolean addFavorite(ApplianceDetails toAdd) {
    boolean ret = false;
    // At most 10 favorites are stored. At the limit nothing is written and false is returned;
    // otherwise the result is commit's success flag.
    if (favoritePrefs.getAll().size() < 10) {

      String nextKey = String.valueOf(nextFavoriteId());
      // The label doubles as the preference key, which getFavoriteById, deleteFavorite and
      // updateFavorite rely on.
      toAdd.label = nextKey;
      String json = new Gson().toJson(toAdd);

      ret = favoritePrefs.edit().putString(nextKey, json).commit();
    }
    return ret;
  }

  @Override
  public ApplianceDetails getFavoriteById(String key) {

    // A missing key gives the empty string, which Gson parses to null instead of an object.
    String jsonStr = favoritePrefs.getString(key, "");
    return new Gson().fromJson(jsonStr, ApplianceDetails.class);
  }

  @Override public void deleteFavorite(String key) {

    favoritePrefs.edit().remove(key).commit();
  }

  @Override
  public void updateFavorite(ApplianceDetails recipe) {

    String json = new Gson().toJson(recipe);
    // Overwrites the entry whose key equals the recipe's label. A label that is not yet stored
    // adds a new entry, and this path does not apply addFavorite's 10-entry limit.
    favoritePrefs.edit().putString(recipe.label, json).commit();
  }

  // get the next key that can be used
  private int nextFavoriteId() {

    // Example: keys 0, 3 and 5 give 6. After 5 is deleted, the next id is 4, so ids freed at the
    // top are reused.
    Map<String, ?> prefsMap = favoritePrefs.getAll();
    if (prefsMap.isEmpty()) {
      return 0;
    }

    int maxKey = 0;
    for (String key : prefsMap.keySet()) {
      int next = Integer.valueOf(key);
      if (maxKey < next) { maxKey = next; }
    }

    return maxKey + 1;
  }

  private void loadRecipes() {
    if (recipes == null) {
      // Parses the asset only while recipes is still null, so later calls on the same instance
      // skip the work.
      RecipeBook[] books = new Gson().fromJson(readRecipeJson(), RecipeBook[].class);
      recipes = Arrays.asList(books);
    }
  }

  private String readRecipeJson() {
    try {
      StringBuilder buf = new StringBuilder();
      InputStream json = getAssets().open("precision_cooking_recipe.json");
      // Lines are appended without their line breaks; JSON treats those breaks as whitespace
      // between tokens.
      BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
      String str;

      while ((str = in.readLine()) != null) {
        buf.append(str);
      }

      in.close();

      return buf.toString();

    } catch (IOException e) {
    }
    // Reached only when opening or reading the asset throws; loadRecipes then passes this empty
    // string to Gson.
    return "";
  }
}
