/*
 * Does its work in the two-argument constructor, which looks up each view by id in the given
 * source view, stores the toolbar and both pickers in the activity's fields, and keeps the two
 * buttons so their click listeners can be detached later. Each lookup is required, so a layout
 * missing any of these ids fails at bind time. unbind() may run only once.
 */
package com.ge.cafe.applianceUI.hood;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;

/**
 * Binds the views and the two button clicks for HoodTimerActivity. unbind() clears them again.
 */
public class HoodTimerActivity_ViewBinding implements Unbinder {
  private HoodTimerActivity target;

  /**
   * Kept only so unbind() can remove their listeners.
   */
  private View setButtonView;
  private View clearButtonView;

  public HoodTimerActivity_ViewBinding(HoodTimerActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HoodTimerActivity_ViewBinding(final HoodTimerActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);
    target.minutePicker = Utils.findRequiredViewAsType(source, R.id.timer_minute_picker, "field 'minutePicker'", StyledNumberPicker.class);
    target.secondPicker = Utils.findRequiredViewAsType(source, R.id.timer_second_picker, "field 'secondPicker'", StyledNumberPicker.class);
    view = Utils.findRequiredView(source, R.id.timer_set_button, "method 'onClickSetButton'");
    setButtonView = view;
    // The debouncing listener ignores clicks that follow too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSetButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_clear_button, "method 'onClickClearButton'");
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClearButton();
      }
    });
  }

  @Override
  public void unbind() {
    HoodTimerActivity target = this.target;
    // Clearing target first makes a second unbind() throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.minutePicker = null;
    target.secondPicker = null;

    // Removing the listeners stops the views from holding the activity.
    setButtonView.setOnClickListener(null);
    setButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
