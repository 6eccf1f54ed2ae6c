/*
 * Binds a MicrowaveMainFragment to its layout for ButterKnife. The constructor finds each required
 * view in the source view, stores it in a fragment field, and attaches listeners that forward
 * clicks, check changes and touches to the fragment's handler methods. The View fields keep the
 * views that received listeners so unbind can detach them. unbind clears every fragment field and
 * listener and may run once; a second call finds target null and throws IllegalStateException.
 */
package com.ge.cafe.applianceUI.microwave;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.SpinningCircleView;

public class MicrowaveMainFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the bindings as cleared.
   */
  private MicrowaveMainFragment target;

  /**
   * Views that received listeners are kept in these fields so unbind can remove the listeners
   * after the fragment's own fields are nulled.
   */
  private View turnOffBtnView;

  private View startKitchenTimerView;

  private View add30SecondsView;

  private View switchContainerView;

  private View kitchenTimerSwitchView;

  @SuppressLint("ClickableViewAccessibility")
  public MicrowaveMainFragment_ViewBinding(final MicrowaveMainFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers fail at bind time, naming the quoted field in the message, when an
    // id is missing or its view has another type, rather than leaving a null field to fail later.
    target.spinningCircleView = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'spinningCircleView'", SpinningCircleView.class);
    target.microwaveSubState1Text = Utils.findRequiredViewAsType(source, R.id.microwave_sub_state_1, "field 'microwaveSubState1Text'", TextView.class);
    target.microwaveSubState2Text = Utils.findRequiredViewAsType(source, R.id.microwave_sub_state2, "field 'microwaveSubState2Text'", TextView.class);
    target.microwaveMainStateText = Utils.findRequiredViewAsType(source, R.id.microwave_main_state, "field 'microwaveMainStateText'", TextView.class);
    target.powerLevelText = Utils.findRequiredViewAsType(source, R.id.microwave_power_level, "field 'powerLevelText'", TextView.class);
    // For a view that is both a field and a click target, the View is found once, cast to its
    // field type, and then reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_turn_off_microwave, "field 'turnOffBtn' and method 'onClickedTurnOffBtn'");
    target.turnOffBtn = Utils.castView(view, R.id.btn_turn_off_microwave, "field 'turnOffBtn'", Button.class);
    turnOffBtnView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap calls onClickedTurnOffBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedTurnOffBtn();
      }
    });
    target.kitchenTimerMinutePicker = Utils.findRequiredViewAsType(source, R.id.microwave_kitchen_timer_minute_picker, "field 'kitchenTimerMinutePicker'", NumberPicker.class);
    target.kitchenTimerSecondPicker = Utils.findRequiredViewAsType(source, R.id.microwave_kitchen_timer_second_picker, "field 'kitchenTimerSecondPicker'", NumberPicker.class);
    target.applianceRecyclerView = Utils.findRequiredViewAsType(source, R.id.instruction_list, "field 'applianceRecyclerView'", RecyclerView.class);
    target.kitchenTimerText = Utils.findRequiredViewAsType(source, R.id.microwave_main_kitchen_timer, "field 'kitchenTimerText'", TextView.class);
    target.kitchenTimePickerContainer = Utils.findRequiredViewAsType(source, R.id.kitchen_timer_picker_container, "field 'kitchenTimePickerContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.microwave_start_kitchen_timer, "field 'startKitchenTimerBtn' and method 'onClickedStartKitchenTimer'");
    target.startKitchenTimerBtn = Utils.castView(view, R.id.microwave_start_kitchen_timer, "field 'startKitchenTimerBtn'", Button.class);
    startKitchenTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedStartKitchenTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_30_seconds, "field 'add30SecondsBtn' and method 'onClickedAdd30Seconds'");
    target.add30SecondsBtn = Utils.castView(view, R.id.add_30_seconds, "field 'add30SecondsBtn'", Button.class);
    add30SecondsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedAdd30Seconds();
      }
    });
    view = Utils.findRequiredView(source, R.id.kitchen_timer_switch_container, "field 'kitchenTimerSwitchContainer' and method 'onClickedKitchenTimerSwitchContainer'");
    target.kitchenTimerSwitchContainer = Utils.castView(view, R.id.kitchen_timer_switch_container, "field 'kitchenTimerSwitchContainer'", LinearLayout.class);
    switchContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedKitchenTimerSwitchContainer();
      }
    });
    // The switch gets two handlers: check changes call onKitchenTimerSwitchChecked without passing
    // the new state, and touches go to onKitchenTimerSwitchTouch.
    view = Utils.findRequiredView(source, R.id.kitchen_timer_switch, "field 'kitchenTimerSwitch', method 'onKitchenTimerSwitchChecked', and method 'onKitchenTimerSwitchTouch'");
    target.kitchenTimerSwitch = Utils.castView(view, R.id.kitchen_timer_switch, "field 'kitchenTimerSwitch'", Switch.class);
    kitchenTimerSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onKitchenTimerSwitchChecked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Returning true consumes the touch before the switch handles it, so the fragment's
        // handler decides whether a tap can toggle the switch.
        return target.onKitchenTimerSwitchTouch(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before nulling the field, so the rest of unbind can clear the
    // fragment while the binding already counts as cleared.
    MicrowaveMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinningCircleView = null;
    target.microwaveSubState1Text = null;
    target.microwaveSubState2Text = null;
    target.microwaveMainStateText = null;
    target.powerLevelText = null;
    target.turnOffBtn = null;
    target.kitchenTimerMinutePicker = null;
    target.kitchenTimerSecondPicker = null;
    target.applianceRecyclerView = null;
    target.kitchenTimerText = null;
    target.kitchenTimePickerContainer = null;
    target.startKitchenTimerBtn = null;
    target.add30SecondsBtn = null;
    target.kitchenTimerSwitchContainer = null;
    target.kitchenTimerSwitch = null;

    // Removing listeners releases the fragment references held by the anonymous listeners; the
    // view fields are then nulled so this binding holds no views.
    turnOffBtnView.setOnClickListener(null);
    turnOffBtnView = null;
    startKitchenTimerView.setOnClickListener(null);
    startKitchenTimerView = null;
    add30SecondsView.setOnClickListener(null);
    add30SecondsView = null;
    switchContainerView.setOnClickListener(null);
    switchContainerView = null;
    ((CompoundButton) kitchenTimerSwitchView).setOnCheckedChangeListener(null);
    kitchenTimerSwitchView.setOnTouchListener(null);
    kitchenTimerSwitchView = null;
  }
}
