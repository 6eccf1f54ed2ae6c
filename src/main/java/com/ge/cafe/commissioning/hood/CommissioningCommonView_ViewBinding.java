/*
 * Binds CommissioningCommonView's five view fields from the view's own children and wires the Next
 * and Show Me How buttons to next() and showMeHow() through debouncing click listeners. unbind
 * nulls those fields, removes both click listeners and may run only once.
 */
package com.ge.cafe.commissioning.hood;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningCommonView_ViewBinding implements Unbinder {
  private CommissioningCommonView target;

  private View nextButtonView;

  private View showMeHowButtonView;

  public CommissioningCommonView_ViewBinding(CommissioningCommonView target) {
    // The view itself is the search root, so it must already be inflated; initViews inflates
    // before it binds.
    this(target, target);
  }

  public CommissioningCommonView_ViewBinding(final CommissioningCommonView target, View source) {
    this.target = target;

    View view;
    target.mainImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_image_view, "field 'mainImageView'", ImageView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'next'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not call
    // next() twice and skip a page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_me_how_button, "field 'showMeHowButton' and method 'showMeHow'");
    target.showMeHowButton = Utils.castView(view, R.id.show_me_how_button, "field 'showMeHowButton'", TextView.class);
    showMeHowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMeHow();
      }
    });
    // Every lookup here is required, so a layout missing one of these ids fails at bind time
    // rather than later.
    target.flashImage = Utils.findRequiredViewAsType(source, R.id.commissioning_flashing_image, "field 'flashImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommissioningCommonView target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImageView = null;
    target.descriptionView = null;
    target.nextButton = null;
    target.showMeHowButton = null;
    target.flashImage = null;

    // Removing the listeners stops clicks from reaching a page whose fields are now null.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    showMeHowButtonView.setOnClickListener(null);
    showMeHowButtonView = null;
  }
}
