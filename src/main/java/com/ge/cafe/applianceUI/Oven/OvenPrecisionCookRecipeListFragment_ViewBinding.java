/*
 * Connects the fragment's annotated fields and click handlers to its inflated layout. The
 * constructor looks up each required view by id and casts it into the matching fragment field. It
 * also sets debounced click listeners that call the fragment's quick start, favorites and link
 * handlers. unbind reverses this by nulling the fields and removing the listeners, and throws if
 * called a second time.
 */
package com.ge.cafe.applianceUI.Oven;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenPrecisionCookRecipeListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; setting it to null is what makes a second unbind throw.
   */
  private OvenPrecisionCookRecipeListFragment target;

  /**
   * These views are kept so that unbind can remove the listeners set on them.
   */
  private View viewQuickStart;

  private View viewFavorites;

  private View viewHestanCueLink;

  public OvenPrecisionCookRecipeListFragment_ViewBinding(
      final OvenPrecisionCookRecipeListFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if an id is missing from the inflated layout, so every bound id
    // must exist in the fragment's layout.
    target.listRecipes = Utils.findRequiredViewAsType(source, R.id.list_recipes, "field 'listRecipes'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.quick_start, "field 'quickStartItem' and method 'onQuickStartItemClicked'");
    target.quickStartItem = Utils.castView(view, R.id.quick_start, "field 'quickStartItem'", ViewGroup.class);
    viewQuickStart = view;
    // A debounced listener ignores a second click that arrives while an earlier one is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuickStartItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favorites, "field 'favoriteItem' and method 'onFavoriteItemClicked'");
    target.favoriteItem = Utils.castView(view, R.id.favorites, "field 'favoriteItem'", ViewGroup.class);
    viewFavorites = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoriteItemClicked();
      }
    });
    target.manual_control = Utils.findRequiredViewAsType(source, R.id.manual_control, "field 'manual_control'", ViewGroup.class);
    target.techniques_or_sousvide = Utils.findRequiredViewAsType(source, R.id.techniques_or_sousvide, "field 'techniques_or_sousvide'", ViewGroup.class);
    target.hestan_cue_explain_area = Utils.findRequiredViewAsType(source, R.id.hestan_cue_explain_area, "field 'hestan_cue_explain_area'", ViewGroup.class);
    // No fragment field receives the link view; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.hestan_cue_link, "method 'linkToHestanCue'");
    viewHestanCueLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linkToHestanCue();
      }
    });
  }

  @Override
  public void unbind() {
    OvenPrecisionCookRecipeListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listRecipes = null;
    target.quickStartItem = null;
    target.favoriteItem = null;
    target.manual_control = null;
    target.techniques_or_sousvide = null;
    target.hestan_cue_explain_area = null;

    // Removing the listeners stops the views from calling into the fragment after its view is
    // destroyed.
    viewQuickStart.setOnClickListener(null);
    viewQuickStart = null;
    viewFavorites.setOnClickListener(null);
    viewFavorites = null;
    viewHestanCueLink.setOnClickListener(null);
    viewHestanCueLink = null;
  }
}
