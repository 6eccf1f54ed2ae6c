/*
 * Binds the activity's toolbar and scan result text, either from the window's decor view or from a
 * given root, and unbind clears both fields; a second unbind throws IllegalStateException.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class ScanToCookMainActivity_ViewBinding implements Unbinder {
  private ScanToCookMainActivity target;

  public ScanToCookMainActivity_ViewBinding(ScanToCookMainActivity target) {
    // This form searches the whole window, so it must be called after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ScanToCookMainActivity_ViewBinding(ScanToCookMainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scanResultText = Utils.findRequiredViewAsType(source, R.id.scan_result, "field 'scanResultText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanToCookMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.scanResultText = null;
  }
}
