/*
 * Extends the common page binding with the second next button: binds it to subNextButtonOnTop and
 * routes clicks on both buttons to next(View), passing the clicked view so next can tell them
 * apart by id. unbind clears this layer before the base binding's.
 */
package com.ge.cafe.commissioning.hood;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningTwoButtonView_ViewBinding extends CommissioningCommonView_ViewBinding {
  private CommissioningTwoButtonView target;

  private View subNextButtonView;
  private View nextButtonView;

  public CommissioningTwoButtonView_ViewBinding(CommissioningTwoButtonView target) {
    this(target, target);
  }

  public CommissioningTwoButtonView_ViewBinding(final CommissioningTwoButtonView target,
      View source) {
    // The base binding runs first and sets up the common page fields.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sub_next_button, "field 'subNextButtonOnTop' and method 'next'");
    target.subNextButtonOnTop = Utils.castView(view, R.id.sub_next_button, "field 'subNextButtonOnTop'", Button.class);
    subNextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
    // Only a click handler is attached here for next_button; this binding stores no field for it.
    view = Utils.findRequiredView(source, R.id.next_button, "method 'next'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningTwoButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subNextButtonOnTop = null;

    // Listeners are removed so the buttons no longer call into the cleared target.
    subNextButtonView.setOnClickListener(null);
    subNextButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    // Base cleanup runs last, after this class's own references are cleared.
    super.unbind();
  }
}
