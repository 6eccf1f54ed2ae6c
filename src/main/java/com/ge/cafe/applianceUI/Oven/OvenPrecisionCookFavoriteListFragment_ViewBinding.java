/*
 * Binds the favorite list fragment's RecyclerView and empty-message TextView from the inflated
 * layout. It throws if either id is missing or has the wrong type. unbind nulls both fields.
 */
package com.ge.cafe.applianceUI.Oven;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenPrecisionCookFavoriteListFragment_ViewBinding implements Unbinder {
  private OvenPrecisionCookFavoriteListFragment target;

  public OvenPrecisionCookFavoriteListFragment_ViewBinding(OvenPrecisionCookFavoriteListFragment target,
      View source) {
    this.target = target;

    target.listFavorite = Utils.findRequiredViewAsType(source, R.id.list_favorite, "field 'listFavorite'", RecyclerView.class);
    target.listEmptyMessage = Utils.findRequiredViewAsType(source, R.id.list_empty_message, "field 'listEmptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    OvenPrecisionCookFavoriteListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind hits the check above and throws.
    this.target = null;

    target.listFavorite = null;
    target.listEmptyMessage = null;
  }
}
