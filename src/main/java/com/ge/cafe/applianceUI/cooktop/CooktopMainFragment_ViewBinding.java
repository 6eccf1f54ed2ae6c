package com.ge.cafe.applianceUI.cooktop;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

/**
 * Holds the fragment only from construction until a(). After a(), all six bound fields are null.
 */
public class CooktopMainFragment_ViewBinding implements Unbinder {
  private CooktopMainFragment target;

  public CooktopMainFragment_ViewBinding(CooktopMainFragment target, View source) {
    this.target = target;

    target.labelCooktopStauts = Utils.a(source, R.id.label_cooktop_status, "field 'labelCooktopStauts'", TextView.class);
    target.cooktopPanel = Utils.a(source, R.id.cooktopPanel, "field 'cooktopPanel'", RelativeLayout.class);
    target.layoutCooktopTitleBar = Utils.a(source, R.id.layoutCooktopTitlebar, "field 'layoutCooktopTitleBar'", RelativeLayout.class);
    target.textNotice = Utils.a(source, R.id.textNotice, "field 'textNotice'", TextView.class);
    target.layoutCooktopPanel = Utils.a(source, R.id.layoutCooktopPanel, "field 'layoutCooktopPanel'", RelativeLayout.class);
    target.progressArea = Utils.a(source, R.id.progressArea, "field 'progressArea'", RelativeLayout.class);
  }

  @Override
  public void a() {
    CooktopMainFragment target = this.target;
    // Calling a() a second time throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelCooktopStauts = null;
    target.cooktopPanel = null;
    target.layoutCooktopTitleBar = null;
    target.textNotice = null;
    target.layoutCooktopPanel = null;
    target.progressArea = null;
  }
}
