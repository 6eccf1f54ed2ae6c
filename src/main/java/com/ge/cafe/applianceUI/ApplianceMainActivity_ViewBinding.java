/*
 * Binds the activity's toolbar field to the required R.id.app_bar view. Without a source view it
 * searches the window's decor view, and unbind clears the field and throws if called a second
 * time.
 */
package com.ge.cafe.applianceUI;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

/**
 * Find views for the toolbar
 */
public class ApplianceMainActivity_ViewBinding implements Unbinder {
  private ApplianceMainActivity target;

  public ApplianceMainActivity_ViewBinding(ApplianceMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ApplianceMainActivity_ViewBinding(ApplianceMainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ApplianceMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
