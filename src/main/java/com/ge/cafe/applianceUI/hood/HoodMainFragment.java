/*
 * Drives the hood's main screen for one appliance. It reads fan speed, the delay toggle, light
 * level and timer state from per-appliance decoders, shows them in bound views, and turns taps
 * into sendCommand calls on the hosting HoodMainActivity. onCreateView binds the views, takes the
 * appliance id from the activity and runs a first full refresh. After that, apply refreshes only
 * the section tied to a changed attribute name. Fan speed and timer edits happen in two child
 * activities whose results return through onActivityResult under request codes 331 and 332. The
 * remaining-time view's tag carries timer seconds shared by updateTimer, onClickTimerStatus and
 * onActivityResult.
 */
package com.ge.cafe.applianceUI.hood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.SpinningCircleView;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.applianceUI.ParamCallback;
import com.ge.cafe.mode.BrightnessLevel;
import com.ge.cafe.mode.DeviceFlags;
import com.ge.cafe.mode.FanSpeed;
import com.ge.cafe.mode.ModeCode;
import com.ge.cafe.mode.OptionFlags;
import com.ge.cafe.mode.PermissionFlags;
import com.ge.cafe.mode.ToggleValue;
import com.ge.cafe.utility.ClickTagHandler;
import com.ge.cafe.utility.ResourceImageGetter;
import com.ge.cafe.utility.StringClickableSpan;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.List;

public class HoodMainFragment extends ScreenTrackingFragment implements ParamCallback {
  private final Class<?> fragmentClass = HoodMainFragment.class;
  private Unbinder unbinder;
  /**
   * Hosting activity, cached on first use; several methods re-read it from getActivity() when
   * null, while onSwitchChanged and onClickLightButton skip sending until it is set.
   */
  private HoodMainActivity activity = null;
  @BindView(R.id.fan_status_view) TextView fanStatusView;
  @BindView(R.id.delay_label) TextView delayLabelView;
  @BindView(R.id.timer_status) TextView timerStatusView;
  @BindView(R.id.remaining_time_view) TextView remainingTimeView;
  @BindView(R.id.delay_switch) Switch delaySwitch;
  @BindView(R.id.circle_layout) SpinningCircleView circleView;
  @BindView(R.id.delay_layout) View delayLayout;
  @BindView(R.id.light_layout) View lightLayout;
  @BindView(R.id.timer_layout) View timerLayout;
  @BindView(R.id.progressArea) RelativeLayout progressArea;
  /**
   * A label's index in this array is the fan speed value passed to FanSpeedSettingActivity.
   */
  @BindArray(R.array.fan_speed_set) String[] fanSpeeds;
  /**
   * Order is off, dim, high, so indexes 0, 1 and 2 line up with brightness values 0, 1 and 2 in
   * updateLights.
   */
  @BindViews({R.id.light_off, R.id.light_dim, R.id.light_high})
  List<RadioButton> lightButtons;
  /**
   * Empty until onCreateView reads the selected jid from the activity.
   */
  String applianceJid = "";
  /**
   * True only during updateDelay's own setChecked call.
   */
  private boolean updatingDelay = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_hood_main, container, false);
    // Binding must come before any use of the @BindView fields below. The Unbinder is released in
    // onDestroyView().
    unbinder = ButterKnife.bind(this, view);

    // One font is loaded and applied to all three light buttons.
    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaMedium.otf");
    for (int i = 0 ; i < lightButtons.size() ; i++){
      lightButtons.get(i).setTypeface(font);
    }

    String delayText = getString(R.string.label_delay_off);
    Html.ImageGetter imgGetter = new ResourceImageGetter(getContext(), R.dimen.primary_text_size);
    // The delay label is HTML; ClickTagHandler turns the delay_info tag into a clickable span
    // whose tap opens a dialog with the delay description.
    delayLabelView.setText(Html.fromHtml(delayText, imgGetter, new ClickTagHandler("delay_info",
      new StringClickableSpan("delay_info") {
        @Override
        public void onSpanClick(View widget, String url) {
          if (url.equalsIgnoreCase("delay_info")) {
            LinkifyDialog dialog = new LinkifyDialog(HoodMainFragment.this.getActivity(),
              R.string.description_delay_off, R.string.popup_button_OK, null);
            dialog.show();
          }
        }
      }
    )));
    // Without LinkMovementMethod the clickable span in the label would not receive taps.
    delayLabelView.setMovementMethod(LinkMovementMethod.getInstance());
    // A tag of -1 means no timer is set; updateTimer and onActivityResult overwrite it, and
    // onClickTimerStatus passes it on.
    remainingTimeView.setTag(-1);

    circleView.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
    circleView.setCircleBackPaint(getResources().getColor(R.color.dashboard_appliance_on_opcacity));
    if (activity == null) {
      activity = (HoodMainActivity) getActivity();
    }
    // The string returned by getSelectedJid() is kept as the appliance id for every decode and
    // command in this fragment.
    applianceJid = ((HoodMainActivity) getActivity()).getSelectedJid();

    // The registry entries for this jid are cleared and a fresh cache is requested before the
    // first refresh, so refreshAll reads from the just-cleared registry; later changes reach the
    // views through apply.
    ApplianceRegistry.getInstance().clearAttributes(applianceJid);
    XmppManager.getInstance().requestCache(applianceJid);

    refreshAll(applianceJid, false);
    return view;
  }

  @Override
  public void onResume(){
    if (activity == null) {
      activity = (HoodMainActivity) getActivity();
    }
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    // After unbind every bound view field is null, so no update method may run until onCreateView
    // binds again.
    unbinder.unbind();
    super.onDestroyView();
  }

  /**
   * Rebuilds all four sections from the registry; clearProgress is true only when apply gets no
   * attribute name.
   */
  private void refreshAll(String jid, boolean clearProgress) {
    if (clearProgress)
      progressArea.setVisibility(View.GONE);
    updateFanStatus(jid);
    updateDelay(jid);
    updateLights(jid);
    updateTimer(jid);
  }

  private void updateFanStatus(String jid) {
    FanSpeed fanMsg = FanSpeed.forAppliance(jid);
    // The label is upper-cased for display, which is why onClickFanStatus matches it ignoring
    // case; the circle spins only while isOn() is true.
    String fanStatus = fanMsg.getLabel(fanMsg.value).toUpperCase();
    if (fanMsg.isOn()) {
      circleView.startSpinning();
    } else {
      circleView.stopSpinning();
    }
    fanStatusView.setText(fanStatus);
  }

  private void updateDelay(String jid) {
    ToggleValue msg = ToggleValue.forAppliance(jid);
    // A null or invalid toggle hides the whole delay row instead of showing a stale switch state.
    if (msg != null && msg.valid) {
      delayLayout.setVisibility(View.VISIBLE);
      // setChecked also fires onSwitchChanged. The flag keeps that call from sending 0x5b04 back
      // to the device.
      updatingDelay = true;
      delaySwitch.setChecked(msg.on);
      updatingDelay = false;
    } else {
      delayLayout.setVisibility(View.GONE);
    }
  }

  private void updateLights(String jid){
    // Stays true when OptionFlags is null or no option is enabled, and then the whole light row is
    // hidden.
    boolean hideAll = true;
    OptionFlags opt = OptionFlags.forAppliance(jid);
    if (opt != null) {
      BrightnessLevel lvl = BrightnessLevel.forAppliance(jid);
      // Each option shows or hides its button, checked only when the level equals its index.
      // Colours change only when the current level's own button is shown, so a level with no shown
      // button keeps the old colours. Example: options one and three on, level 2: high is checked
      // and white, off and dim use the off colour.
      if (opt.optionOne) {
        hideAll = false;
        lightButtons.get(0).setVisibility(View.VISIBLE);
        lightButtons.get(0).setChecked(lvl.value == 0);
        if (lvl.value == 0) {// button off
          lightButtons.get(0).setTextColor(getResources().getColor(R.color.white));
          lightButtons.get(1).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
          lightButtons.get(2).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        }
      } else {
        lightButtons.get(0).setVisibility(View.GONE);
      }

      if (opt.optionTwo) {
        hideAll = false;
        lightButtons.get(1).setVisibility(View.VISIBLE);
        lightButtons.get(1).setChecked(lvl.value == 1);
        if (lvl.value == 1) {// button dim
          lightButtons.get(0).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
          lightButtons.get(1).setTextColor(getResources().getColor(R.color.white));
          lightButtons.get(2).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        }
      } else {
        lightButtons.get(1).setVisibility(View.GONE);
      }

      if (opt.optionThree) {
        hideAll = false;
        lightButtons.get(2).setVisibility(View.VISIBLE);
        lightButtons.get(2).setChecked(lvl.value == 2);
        if (lvl.value == 2) {// button high
          lightButtons.get(0).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
          lightButtons.get(1).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
          lightButtons.get(2).setTextColor(getResources().getColor(R.color.white));
        }
      } else {
        lightButtons.get(2).setVisibility(View.GONE);
      }
    }
    if (hideAll) {
      lightLayout.setVisibility(View.GONE);
    } else {
      lightLayout.setVisibility(View.VISIBLE);
    }
  }

  private void updateTimer(String jid) {
    ModeCode msg = ModeCode.forAppliance(jid);
    if (msg != null) {
      // The timer's attribute name comes from ModeCode; an empty code, or 0x5050, hides the timer
      // row.
      String modeCode = msg.getCode(msg.value);
      if (modeCode != null && !modeCode.isEmpty() && !modeCode.equalsIgnoreCase("0x5050")) {

        // The decoded HoldSetting value is treated as seconds, and null hides the row. At 0 the
        // enabled or visible flag picks between on with tag 0 plus the expired dialog, shown again
        // on every such refresh, or off with tag -1.
        HoldSetting hold = (HoldSetting)(StatusDecoder.decode(jid, modeCode));
        if (hold == null) {
          timerLayout.setVisibility(View.GONE);
        } else if (hold.value == 0) {
          // no time left: show 0:00 if the device is still running
          timerLayout.setVisibility(View.VISIBLE);
          DeviceFlags dev = DeviceFlags.forAppliance(jid);
          if (dev != null && (dev.enabled || dev.visible)) {
            timerStatusView.setText(getString(R.string.on));
            remainingTimeView.setText(getString(R.string.timer_format_0));
            remainingTimeView.setVisibility(View.VISIBLE);
            remainingTimeView.setTag(0);
            activity.showTimerExpiredDialog();
          } else {
            timerStatusView.setText(getString(R.string.off));
            remainingTimeView.setVisibility(View.GONE);
            remainingTimeView.setTag(-1);
          }
        } else {
          // timer is on, show remaining
          int total = hold.value;
          // Example: 125 gives min 2 and sec 5, formatted with timer_format_1; 45 gives min 0, so
          // timer_format_2 gets only 45. The tag keeps the full seconds for onClickTimerStatus.
          int min = total / 60;
          int sec = total % 60;
          String timeStr;
          if (min == 0) {
            timeStr = getString(R.string.timer_format_2);
            remainingTimeView.setText(String.format(timeStr, sec));
          } else {
            timeStr = getString(R.string.timer_format_1);
            remainingTimeView.setText(String.format(timeStr, min, sec));
          }
          timerStatusView.setText(getString(R.string.on));
          remainingTimeView.setVisibility(View.VISIBLE);
          timerLayout.setVisibility(View.VISIBLE);
          remainingTimeView.setTag(total);
        }
      } else {
        timerLayout.setVisibility(View.GONE);
      }
    } else {
      // Only this branch and the zero case reset the tag; the other hidden-row branches leave it
      // unchanged.
      timerLayout.setVisibility(View.GONE);
      remainingTimeView.setTag(-1);
    }
  }

  @Override
  public void apply(String jid, String attrName, String value) {
    if (attrName == null || attrName.isEmpty()) {
      refreshAll(jid, true);
    } else {
      switch (attrName) {
        case "0x5b00":
          updateFanStatus(jid);
          break;

        case "0x5b04":
          updateDelay(jid);
          break;

        case "0x5b02":
        case "0x5b03":
          updateLights(jid);
          break;

        // Any of these names re-reads the timer, including 0x5020, which onActivityResult sends,
        // and 0x5050, which updateTimer skips as a mode code.
        case "0x500f":
        case "0x5020":
        case "0x5105":
        case "0x5205":
        case "0x5050":
          updateTimer(jid);
        default:
          break;
      }
    }
  }

  @OnClick({R.id.fan_status_view, R.id.circle_layout}) void onClickFanStatus() {
    if (activity == null) {
      activity = (HoodMainActivity) getActivity();
    }
    // The child activity receives the jid, the per-speed availability array and the current speed
    // index.
    Intent adjustFanSpeedIntent = new Intent(activity, FanSpeedSettingActivity.class);
    String jid = activity.getSelectedJid();
    adjustFanSpeedIntent.putExtra("SelectedJid", jid);

    PermissionFlags fan = PermissionFlags.forAppliance(jid);
    adjustFanSpeedIntent.putExtra("fanSpeedAvailability", fan.toArray());

    String fanStatus = this.fanStatusView.getText().toString();
    // The upper-cased label on screen is matched against fanSpeeds ignoring case. If several
    // entries match, the last index wins; if none match, the index falls back to 0.
    for (int i = 0 ; i < fanSpeeds.length ; i++) {
      if (fanSpeeds[i].equalsIgnoreCase(fanStatus)) {
        adjustFanSpeedIntent.putExtra("fanSpeed", i);
      }
    }
    if (!adjustFanSpeedIntent.hasExtra("fanSpeed")) {
      adjustFanSpeedIntent.putExtra("fanSpeed", 0);
    }
    // Request code 331 is handled in onActivityResult.
    startActivityForResult(adjustFanSpeedIntent, 331);
  }

  @OnCheckedChanged(R.id.delay_switch) void onSwitchChanged(boolean checked) {
    // Changes made by updateDelay, and any change while activity is null, are ignored. Turning the
    // switch on while the fan label reads off shows an error dialog instead of sending. Any button
    // in that dialog unchecks the switch, which re-enters here with false and sends "00".
    if (activity != null && !updatingDelay) {
      if (checked) {
        if (this.fanStatusView.getText().toString().equalsIgnoreCase(getString(R.string.off))) {
          LinkifyDialog dialog = new LinkifyDialog(activity, R.string.hood_delay_error,
            R.string.popup_button_OK,
            new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
              @Override
              public void onAny(com.afollestad.materialdialogs.MaterialDialog dialog) {
                delaySwitch.setChecked(false);
              }
            });
          dialog.show();
        } else {
          activity.sendCommand("0x5b04", "01");
        }
      } else {
        activity.sendCommand("0x5b04", "00");
      }
    }
  }

  @OnClick({R.id.light_off, R.id.light_dim, R.id.light_high}) void onClickLightButton(View view) {
    // The tapped button's tag string is sent as the 0x5b02 value. The colours below are set at
    // once without waiting for the device, and a tag other than 00, 01 or 02 greys all three.
    if (activity != null) {
      activity.sendCommand("0x5b02", (String) view.getTag());
    }

    switch ((String) view.getTag()) {
      case "00":
        ((RadioButton) lightLayout.findViewById(R.id.light_off)).setTextColor(getResources().getColor(R.color.white));
        ((RadioButton) lightLayout.findViewById(R.id.light_dim)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((RadioButton) lightLayout.findViewById(R.id.light_high)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        break;

      case "01":
        ((RadioButton) lightLayout.findViewById(R.id.light_off)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((RadioButton) lightLayout.findViewById(R.id.light_dim)).setTextColor(getResources().getColor(R.color.white));
        ((RadioButton) lightLayout.findViewById(R.id.light_high)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        break;

      case "02":
        ((RadioButton) lightLayout.findViewById(R.id.light_off)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((RadioButton) lightLayout.findViewById(R.id.light_dim)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((RadioButton) lightLayout.findViewById(R.id.light_high)).setTextColor(getResources().getColor(R.color.white));
        break;

      default:
        ((RadioButton) lightLayout.findViewById(R.id.light_off)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((RadioButton) lightLayout.findViewById(R.id.light_dim)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((RadioButton) lightLayout.findViewById(R.id.light_high)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        break;
    }
  }

  @OnClick({R.id.timer_status, R.id.timer_arrow}) void onClickTimerStatus() {
    Intent intent = new Intent(getActivity(), HoodTimerActivity.class);
    intent.putExtra("SelectedJid", applianceJid);
    // The tag holds an Integer from updateTimer or onActivityResult; anything else, including no
    // tag, falls back to -1, meaning no timer.
    int timer = -1;
    try {
      timer = (Integer) remainingTimeView.getTag();
    } catch (Exception e) {
      timer = -1;
    }
    intent.putExtra("timer", timer);
    startActivityForResult(intent, 332);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 331 and 332 match the request codes used in onClickFanStatus and onClickTimerStatus; any
    // other code goes to the superclass.
    if (requestCode == 331) {
      //changing fan speed
      if (resultCode == Activity.RESULT_OK) {
        // The speed comes back as a string that must parse as a decimal int; its label is shown at
        // once and the same string is sent unchanged as the 0x5b00 value.
        String data2 = data.getStringExtra("fanSpeed");
        //update status
        FanSpeed fanMsg = new FanSpeed(Integer.parseInt(data2));
        String text = fanMsg.getLabel(fanMsg.value).toUpperCase();
        fanStatusView.setText(text);
        //send command
        activity.sendCommand("0x5b00", data2);
      }
    } else if (requestCode == 332) {
      //changing timer settings
      if (resultCode == Activity.RESULT_OK) {
        // -1 means the timer was cleared. Example: 75 gives 1 min 15 sec with timer_format_1, 30
        // gives timer_format_2 with 30, and 0 gives timer_format_0; each is followed by the
        // remaining-time label.
        int timer = data.getIntExtra("timer", -1);
        String timerStr = "";
        if (timer != -1) {
          if (timer == 0) {
            timerStr = getString(R.string.timer_format_0);
          } else {
            int min = timer / 60;
            int sec = timer % 60;
            if (min > 0) {
              timerStr = String.format(getString(R.string.timer_format_1), min, sec);
            } else {
              timerStr = String.format(getString(R.string.timer_format_2), sec);
            }
          }
          timerStatusView.setText(R.string.on);
          remainingTimeView.setText(timerStr + " " + getString(R.string.label_remaining_time));
          remainingTimeView.setVisibility(View.VISIBLE);
        } else {
          remainingTimeView.setVisibility(View.GONE);
          timerStatusView.setText(R.string.off);
        }
        // The tag is updated before sending, so a later onClickTimerStatus sees the new seconds.
        remainingTimeView.setTag(timer);

        //send stop timer
        activity.sendCommand("0x5020", "000000000000");

        // The stop on 0x5020 goes out first, then the new seconds go to the attribute named by
        // ModeCode, formatted with hex_format_2byte. If ModeCode is null, only the stop is sent.
        ModeCode modeMsg = ModeCode.forAppliance(activity.getSelectedJid());
        // a cleared timer is sent as zero
        String code = String.format(getString(R.string.hex_format_2byte), timer == -1 ? 0 : timer);
        if (modeMsg != null) {
          activity.sendCommand(modeMsg.getCode(modeMsg.value), code);
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
