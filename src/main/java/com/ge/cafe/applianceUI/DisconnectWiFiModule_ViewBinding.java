/*
 * Binds the title, image and description views of DisconnectWiFiModule and wires the Next button
 * to onClickNext through a debouncing listener, which ignores repeated taps that come in quick
 * succession. All four views are required, so a missing one fails at bind time. unbind removes the
 * click listener, nulls the bound fields, and throws if the bindings are already cleared.
 */
package com.ge.cafe.applianceUI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class DisconnectWiFiModule_ViewBinding implements Unbinder {
  private DisconnectWiFiModule target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View nextButton;

  public DisconnectWiFiModule_ViewBinding(DisconnectWiFiModule target) {
    this(target, target.getWindow().getDecorView());
  }

  public DisconnectWiFiModule_ViewBinding(final DisconnectWiFiModule target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.commissioning_text_title, "field 'titleView'", TextView.class);
    target.mainImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_circle_image, "field 'mainImageView'", ImageView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.commissioning_text_content, "field 'descriptionView'", TextView.class);
    // The description names the method for the error raised when the view is missing.
    nextButton = Utils.findRequiredView(source, R.id.commissioning_button_next, "method 'onClickNext'");
    nextButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickNext();
      }
    });
  }

  @Override
  public void unbind() {
    DisconnectWiFiModule target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.mainImageView = null;
    target.descriptionView = null;

    // Removing the listener stops a late click from calling onClickNext on an unbound activity.
    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
