/*
 * Assigns the six view fields of CooktopMainFragment from a root view and sets them back to null
 * in unbind(). Utils.findRequiredViewAsType throws when an id is missing or its view has another
 * type, and the quoted field name is used in that error message.
 */
package com.ge.cafe.applianceUI.cooktop;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

/**
 * Holds the fragment only from construction until unbind(). After unbind(), all six bound fields are null.
 */
public class CooktopMainFragment_ViewBinding implements Unbinder {
  private CooktopMainFragment target;

  public CooktopMainFragment_ViewBinding(CooktopMainFragment target, View source) {
    // The fragment reference is kept only so that unbind() can reach its fields.
    this.target = target;

    target.labelCooktopStauts = Utils.findRequiredViewAsType(source, R.id.label_cooktop_status, "field 'labelCooktopStauts'", TextView.class);
    target.cooktopPanel = Utils.findRequiredViewAsType(source, R.id.cooktopPanel, "field 'cooktopPanel'", RelativeLayout.class);
    target.layoutCooktopTitleBar = Utils.findRequiredViewAsType(source, R.id.layoutCooktopTitlebar, "field 'layoutCooktopTitleBar'", RelativeLayout.class);
    target.textNotice = Utils.findRequiredViewAsType(source, R.id.textNotice, "field 'textNotice'", TextView.class);
    target.layoutCooktopPanel = Utils.findRequiredViewAsType(source, R.id.layoutCooktopPanel, "field 'layoutCooktopPanel'", RelativeLayout.class);
    target.progressArea = Utils.findRequiredViewAsType(source, R.id.progressArea, "field 'progressArea'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CooktopMainFragment target = this.target;
    // Calling unbind() a second time throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a later unbind() call reaches the check
    // above.
    this.target = null;

    target.labelCooktopStauts = null;
    target.cooktopPanel = null;
    target.layoutCooktopTitleBar = null;
    target.textNotice = null;
    target.layoutCooktopPanel = null;
    target.progressArea = null;
  }
}
