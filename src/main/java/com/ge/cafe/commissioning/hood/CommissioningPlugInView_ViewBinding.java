/*
 * Wires a CommissioningPlugInView to its layout: looks up the image, description and next button
 * by id, stores them in the view's fields and routes next-button clicks to next(). unbind reverses
 * this and can run only once.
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

public class CommissioningPlugInView_ViewBinding implements Unbinder {
  private CommissioningPlugInView target;

  private View nextButtonView;

  public CommissioningPlugInView_ViewBinding(CommissioningPlugInView target) {
    // The view is its own layout root, so it serves as both target and lookup source.
    this(target, target);
  }

  public CommissioningPlugInView_ViewBinding(final CommissioningPlugInView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type, so the layout must
    // contain all three widgets.
    target.mainImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_image_view, "field 'mainImageView'", ImageView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'next'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // The debounced click handler calls the target's no-argument next().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningPlugInView target = this.target;
    // A second unbind fails fast because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImageView = null;
    target.descriptionText = null;
    target.nextButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
