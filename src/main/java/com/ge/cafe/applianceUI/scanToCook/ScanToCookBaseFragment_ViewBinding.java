/*
 * Binds the base fragment's views from the inflated layout and clears them again. The constructor
 * looks up each id in source and assigns the view to the matching field, and it fails when a view
 * is missing or has the wrong type. unbind nulls the same fields, so any later access to them
 * finds null.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class ScanToCookBaseFragment_ViewBinding implements Unbinder {
  private ScanToCookBaseFragment target;

  public ScanToCookBaseFragment_ViewBinding(ScanToCookBaseFragment target, View source) {
    this.target = target;

    // Every lookup is required, so the layout passed in must contain all seven ids with these view
    // types.
    target.sub_title = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'sub_title'", TextView.class);
    target.recipeImageTitle = Utils.findRequiredViewAsType(source, R.id.recipeImageTitle, "field 'recipeImageTitle'", TextView.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.sendButton, "field 'sendButton'", Button.class);
    target.recipeImage = Utils.findRequiredViewAsType(source, R.id.recipeImage, "field 'recipeImage'", ImageView.class);
    target.instructionList = Utils.findRequiredViewAsType(source, R.id.instruction_list, "field 'instructionList'", RecyclerView.class);
    target.layoutImageArea = Utils.findRequiredViewAsType(source, R.id.layoutImageArea, "field 'layoutImageArea'", RelativeLayout.class);
    target.progressArea = Utils.findRequiredViewAsType(source, R.id.progressArea, "field 'progressArea'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ScanToCookBaseFragment target = this.target;
    // Clearing target before nulling the fields makes a second unbind call throw, so the bindings
    // can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sub_title = null;
    target.recipeImageTitle = null;
    target.sendButton = null;
    target.recipeImage = null;
    target.instructionList = null;
    target.layoutImageArea = null;
    target.progressArea = null;
  }
}
