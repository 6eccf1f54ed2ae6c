/*
 * Connects HoodMainFragment to its inflated layout. The constructor looks up each required view,
 * stores it in the fragment's fields and attaches listeners that forward clicks and switch changes
 * to the fragment's handler methods. It keeps its own reference to every view that got a listener,
 * so unbind can detach them all. ButterKnife.bind in the fragment's onCreateView creates this
 * object, and onDestroyView calls unbind.
 */
package com.ge.cafe.applianceUI.hood;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.SpinningCircleView;

public class HoodMainFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private HoodMainFragment target;

  private View viewFanStatus;
  private View viewTimerArrow;
  private View viewTimerStatus;
  private View viewCircleLayout;
  private View viewLightOff;
  private View viewLightDim;
  private View viewLightHigh;
  private View viewDelaySwitch;

  public HoodMainFragment_ViewBinding(final HoodMainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView raises an error naming the description string when the id is missing, so
    // every id listed here must exist in the layout.
    view = Utils.findRequiredView(source, R.id.fan_status_view, "field 'fanStatusView' and method 'onClickFanStatus'");
    target.fanStatusView = Utils.castView(view, R.id.fan_status_view, "field 'fanStatusView'", TextView.class);
    viewFanStatus = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFanStatus();
      }
    });
    target.delayLabelView = Utils.findRequiredViewAsType(source, R.id.delay_label, "field 'delayLabelView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.timer_status, "field 'timerStatusView' and method 'onClickTimerStatus'");
    target.timerStatusView = Utils.castView(view, R.id.timer_status, "field 'timerStatusView'", TextView.class);
    viewTimerStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTimerStatus();
      }
    });
    target.remainingTimeView = Utils.findRequiredViewAsType(source, R.id.remaining_time_view, "field 'remainingTimeView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delay_switch, "field 'delaySwitch' and method 'onSwitchChanged'");
    target.delaySwitch = Utils.castView(view, R.id.delay_switch, "field 'delaySwitch'", Switch.class);
    viewDelaySwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChanged(p1);
      }
    });
    // The spinning circle and the fan status text both lead to onClickFanStatus.
    view = Utils.findRequiredView(source, R.id.circle_layout, "field 'circleView' and method 'onClickFanStatus'");
    target.circleView = Utils.castView(view, R.id.circle_layout, "field 'circleView'", SpinningCircleView.class);
    viewCircleLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFanStatus();
      }
    });
    target.delayLayout = Utils.findRequiredView(source, R.id.delay_layout, "field 'delayLayout'");
    target.lightLayout = Utils.findRequiredView(source, R.id.light_layout, "field 'lightLayout'");
    target.timerLayout = Utils.findRequiredView(source, R.id.timer_layout, "field 'timerLayout'");
    target.progressArea = Utils.findRequiredViewAsType(source, R.id.progressArea, "field 'progressArea'", RelativeLayout.class);
    // The light buttons are looked up here only to attach click handlers; the same ids are fetched
    // again below to fill lightButtons.
    view = Utils.findRequiredView(source, R.id.light_off, "method 'onClickLightButton'");
    viewLightOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLightButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_dim, "method 'onClickLightButton'");
    viewLightDim = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLightButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_high, "method 'onClickLightButton'");
    viewLightHigh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLightButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_arrow, "method 'onClickTimerStatus'");
    viewTimerArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTimerStatus();
      }
    });
    // The list order off, dim, high fixes the index each button has in the fragment's
    // updateLights.
    target.lightButtons = Utils.listOf(new RadioButton[]{Utils.findRequiredViewAsType(source, R.id.light_off, "field 'lightButtons'", RadioButton.class),Utils.findRequiredViewAsType(source, R.id.light_dim, "field 'lightButtons'", RadioButton.class),Utils.findRequiredViewAsType(source, R.id.light_high, "field 'lightButtons'", RadioButton.class),});
    // The fan speed labels are read from resources on the source view's context.
    target.fanSpeeds = source.getContext().getResources().getStringArray(R.array.fan_speed_set);
  }

  @Override
  public void unbind() {
    HoodMainFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field is cleared, while fanSpeeds is left as it is.
    target.fanStatusView = null;
    target.delayLabelView = null;
    target.timerStatusView = null;
    target.remainingTimeView = null;
    target.delaySwitch = null;
    target.circleView = null;
    target.delayLayout = null;
    target.lightLayout = null;
    target.timerLayout = null;
    target.progressArea = null;
    target.lightButtons = null;

    // Listeners are removed from the stored views so they stop calling into the fragment after
    // unbinding.
    viewFanStatus.setOnClickListener(null);
    viewFanStatus = null;
    viewTimerStatus.setOnClickListener(null);
    viewTimerStatus = null;
    ((CompoundButton) viewDelaySwitch).setOnCheckedChangeListener(null);
    viewDelaySwitch = null;
    viewCircleLayout.setOnClickListener(null);
    viewCircleLayout = null;
    viewLightOff.setOnClickListener(null);
    viewLightOff = null;
    viewLightDim.setOnClickListener(null);
    viewLightDim = null;
    viewLightHigh.setOnClickListener(null);
    viewLightHigh = null;
    viewTimerArrow.setOnClickListener(null);
    viewTimerArrow = null;
  }
}
