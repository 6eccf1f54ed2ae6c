/*
 * Fills a troubleshooting list row holder's view, title and button fields from its item view by
 * resource id, failing when one is missing, and clears them again on unbind.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ge.cafe.R;

public class FridgeTroubleshootingFragment$FridgeAdapter$FridgeViewHolder_ViewBinding implements Unbinder {
  private FridgeTroubleshootingFragment.FridgeAdapter.FridgeViewHolder target;

  public FridgeTroubleshootingFragment$FridgeAdapter$FridgeViewHolder_ViewBinding(
      FridgeTroubleshootingFragment.FridgeAdapter.FridgeViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class, while button only has to exist, so it
    // stays a plain View.
    target.view = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_view, "field 'view'", RelativeLayout.class);
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.button = butterknife.internal.Utils.findRequiredView(source, R.id.button, "field 'button'");
  }

  @Override
  public void unbind() {
    FridgeTroubleshootingFragment.FridgeAdapter.FridgeViewHolder target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.title = null;
    target.button = null;
  }
}
