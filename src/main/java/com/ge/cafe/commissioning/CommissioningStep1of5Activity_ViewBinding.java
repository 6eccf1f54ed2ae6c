/*
 * Fills the four annotated view fields of CommissioningStep1of5Activity by id from a root view and
 * fails fast if a view is missing or has another type. unbind clears them again and may run only
 * once. No click listeners are attached here, because the activity sets its own.
 */
package com.ge.cafe.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningStep1of5Activity_ViewBinding implements Unbinder {
  private CommissioningStep1of5Activity target;

  public CommissioningStep1of5Activity_ViewBinding(CommissioningStep1of5Activity target) {
    // Takes the decor view as the root, so binding must follow setContentView, as it does in
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningStep1of5Activity_ViewBinding(CommissioningStep1of5Activity target,
      View source) {
    this.target = target;

    target.circleImage = Utils.findRequiredViewAsType(source, R.id.commissioning_circle_image, "field 'circleImage'", ImageView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.commissioning_text_content, "field 'contentText'", TextView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.commissioning_button_next, "field 'btnNext'", Button.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.commissioning_text_title, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    CommissioningStep1of5Activity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of clearing the fields a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleImage = null;
    target.contentText = null;
    target.btnNext = null;
    target.titleText = null;
  }
}
