/*
 * Connects FanSpeedSettingActivity's annotated fields and its Set button click to views found
 * under a source view, and undoes that in unbind. The one-argument constructor passes the window's
 * decor view as the source. The two-argument constructor looks up each view by id, attaches the
 * click listener and resolves the theme colour. unbind works once; a second call throws.
 */
package com.ge.cafe.applianceUI.hood;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;

public class FanSpeedSettingActivity_ViewBinding implements Unbinder {
  private FanSpeedSettingActivity target;

  private View setButtonView;

  public FanSpeedSettingActivity_ViewBinding(FanSpeedSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FanSpeedSettingActivity_ViewBinding(final FanSpeedSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);
    target.speedPicker = Utils.findRequiredViewAsType(source, R.id.speed_picker, "field 'speedPicker'", StyledNumberPicker.class);
    target.boostDescriptionView = Utils.findRequiredViewAsType(source, R.id.boost_description, "field 'boostDescriptionView'", TextView.class);
    // Kept in a field so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.speed_set_button, "method 'onClickSetButton'");
    setButtonView = view;
    // ButterKnife's debouncing listener drops clicks that follow too closely after one already
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSetButton();
      }
    });
    // Resolved through the source view's context.
    target.themeColor = ContextCompat.getColor(source.getContext(), R.color.colorOvensPrimary);
  }

  @Override
  public void unbind() {
    FanSpeedSettingActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails here instead of clearing
    // anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.speedPicker = null;
    target.boostDescriptionView = null;

    // The int colour field is left alone; only view references and the listener are cleared.
    setButtonView.setOnClickListener(null);
    setButtonView = null;
  }
}
