/*
 * Wires the three annotated views of CommissioningSolidFailedActivity and its relaunch click. The
 * constructor looks up each id in the given root view and fails when a view is missing or has the
 * wrong type, then attaches a debouncing listener that calls relaunch. unbind clears those fields
 * and the listener, and it may run only once.
 */
package com.ge.cafe.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningSolidFailedActivity_ViewBinding implements Unbinder {
  private CommissioningSolidFailedActivity target;

  private View relaunchButtonView;

  public CommissioningSolidFailedActivity_ViewBinding(CommissioningSolidFailedActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningSolidFailedActivity_ViewBinding(final CommissioningSolidFailedActivity target,
      View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.commissioning1of5a, "field 'titleView'", TextView.class);
    target.bodyMessageView = Utils.findRequiredViewAsType(source, R.id.commissioningfailedSolidContents, "field 'bodyMessageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.comissioningSolidButton, "field 'relaunchButton' and method 'relaunch'");
    target.relaunchButton = Utils.castView(view, R.id.comissioningSolidButton, "field 'relaunchButton'", Button.class);
    // The button view is kept here so unbind can still detach its listener after the activity
    // field has been cleared.
    relaunchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.relaunch();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningSolidFailedActivity target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.bodyMessageView = null;
    target.relaunchButton = null;

    relaunchButtonView.setOnClickListener(null);
    relaunchButtonView = null;
  }
}
