/*
 * Binds the views of a precision-cook quick-start fragment for ButterKnife. The constructor finds
 * the pickers, the unit label and the switch in source and stores them on the target's fields. It
 * also attaches debounced click listeners that forward to the target's favorite and start-cook
 * handlers. unbind may run only once, after the constructor; it nulls those fields and detaches
 * the listeners so the fragment's views can be released.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;
import com.ge.cafe.ViewUtility.StyledTextView;

public class OvenPrecisionCookQuickStartFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so a non-null value means the bindings are still live.
   */
  private OvenPrecisionCookQuickStartFragment target;

  private View favoriteView;

  private View startButtonView;

  public OvenPrecisionCookQuickStartFragment_ViewBinding(
      final OvenPrecisionCookQuickStartFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type, and the error
    // message names the field.
    target.temperaturePicker = Utils.findRequiredViewAsType(
        source, R.id.temperature_picker, "field 'temperaturePicker'",
        StyledNumberPicker.class);
    target.tempUnit = Utils.findRequiredViewAsType(
        source, R.id.tempUnit, "field 'tempUnit'", StyledTextView.class);
    target.cookTimeSwitch = Utils.findRequiredViewAsType(
        source, R.id.cook_time_switch, "field 'cookTimeSwitch'", Switch.class);
    target.pickerHour = Utils.findRequiredViewAsType(
        source, R.id.picker_hour, "field 'pickerHour'", StyledNumberPicker.class);
    target.pickerMin = Utils.findRequiredViewAsType(
        source, R.id.picker_min, "field 'pickerMin'", StyledNumberPicker.class);
    view = Utils.findRequiredView(source, R.id.favorite, "method 'onFavoriteClicked'");
    favoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoriteClicked();
      }
    });
    // The start button is optional in the layout
    view = source.findViewById(R.id.btn_start);
    // Plain findViewById returns null when the id is missing, so startButtonView stays null and
    // unbind skips it.
    if (view != null) {
      startButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onStartCookClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    OvenPrecisionCookQuickStartFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temperaturePicker = null;
    target.tempUnit = null;
    target.cookTimeSwitch = null;
    target.pickerHour = null;
    target.pickerMin = null;

    // The constructor always sets favoriteView because its lookup is required, so it needs no null
    // check here.
    favoriteView.setOnClickListener(null);
    favoriteView = null;
    if (startButtonView != null) {
      startButtonView.setOnClickListener(null);
      startButtonView = null;
    }
  }
}
