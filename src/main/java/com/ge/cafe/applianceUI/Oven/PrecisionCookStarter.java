/*
 * Starts a precision cook on the appliance named by jid, using either closed-loop device info from
 * the callback or the appliance's own decoded status. startCooking picks the path. With device
 * info it calls completeCooking, which writes the cook time and then the encoded target
 * temperature to the attribute named in the device info. Without device info it checks attributes
 * 0x5671, 0x5678 and 0x5670 and a temperature threshold; it shows an alert through the callback
 * when a check fails, and otherwise calls sendCookSettings. Both completing paths finish the
 * activity after writing, and a flag in shared preferences lets the low-temperature warning be
 * skipped.
 */
package com.ge.cafe.applianceUI.Oven;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.FlagSetting;
import com.ge.cafe.appliance2.ModeSelector;
import com.ge.cafe.appliance2.ModeState;
import com.ge.cafe.appliance2.TemperatureSetpoint;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

public class PrecisionCookStarter {
    private String TAG = getClass().getSimpleName();

    private Activity activity;
    /**
     * Supplies the device info and shows every alert; this class shows no dialog itself.
     */
    private OvenPrecisionCookRecipeListFragment.UiDelegate callback;
    private String jid = "";

    public PrecisionCookStarter(Activity activity, OvenPrecisionCookRecipeListFragment.UiDelegate callback, String jid) {
        this.activity = activity;
        this.callback = callback;
        this.jid = jid;
    }

    /**
     * A time of -1 is never written; a temperature of -1 is skipped by sendCookSettings but is
     * still passed to TemperatureSetpoint.encode on the device-info path.
     */
    public void startCooking(final int temperature, final int time) {
        ClosedLoopDeviceInfo deviceInfo = callback.getCookState();
        if (deviceInfo != null) {
            // A state of 2 or higher counts as ready. With a device present, the probe,
            // battery, knob and temperature checks are all skipped.
            if (deviceInfo.size >= 2) {
                completeCooking(deviceInfo.attributeCode, temperature, time);
            } else {
                callback.showNotReady();
            }
        } else {
            ModeState probeStateData = (ModeState) StatusDecoder.decode(jid, "0x5671");
            // Any probe level other than 2 stops here with a dismiss-only alert, and nothing is
            // sent.
            if (probeStateData.getLevel() != 2) {

                callback.showAlert(-1, activity.getString(R.string.precision_cooking_probe_is_not_connected),
                        activity.getString(R.string.popup_button_OK), null, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            } else {

                FlagSetting flagSettingData = (FlagSetting) StatusDecoder.decode(jid, "0x5678");
                ModeSelector modeSelectorData = (ModeSelector) StatusDecoder.decode(jid, "0x5670");

                if (flagSettingData.isSet()) { //low level battery

                    callback.showAlert(R.layout.dialog_precision_cooking_battery_status_low, null, null,
                            activity.getString(R.string.dialog_oven_precision_cooking_continue_button),
                            activity.getString(R.string.precision_cooking_notification_cancel_cooking_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // In this dialog only the neutral button sends the settings;
                                    // every other button just dismisses.
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEUTRAL:
                                            sendCookSettings(temperature, time);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            break;
                                        default:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });

                } else if (!modeSelectorData.isActive()) {  // knob position is not in APP control

                    callback.showAlert(R.layout.dialog_precision_cooking_knob_not_in_app_position, null,
                            activity.getString(R.string.popup_button_OK), null, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else if (temperature < 140) { //set temperature is lower than 140

                    if (isDoNotRemindAgain()) {

                        sendCookSettings(temperature, time);

                    } else {

                        callback.showAlert(-1, activity.getString(R.string.precision_cooking_notification_message_when_cooking_temperature_is_low),
                                activity.getString(R.string.dialog_oven_precision_cooking_continue_button),
                                activity.getString(R.string.precision_cooking_notification_cancel_cooking_button),
                                activity.getString(R.string.precision_cooking_notification_do_not_remind_again_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Positive sends the settings; negative records the
                                        // do-not-remind flag and dismisses without sending;
                                        // neutral and any other value only dismiss.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                sendCookSettings(temperature, time);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                setDoNotRemindAgain();
                                                dialog.dismiss();
                                                break;
                                            case DialogInterface.BUTTON_NEUTRAL:
                                                dialog.dismiss();
                                                break;
                                            default:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                    }

                } else {

                    // Reached only with the probe at level 2, the flag clear, the selector active
                    // and a temperature of 140 or more.
                    sendCookSettings(temperature, time);

                }
            }
        }
    }


    public void completeCooking(String resultProbeAttribute, int temperature, int time) {
        // The time goes first; reportResult then writes the temperature and finishes the activity.
        sendCookTime(time);
        reportResult(resultProbeAttribute, temperature);
    }


    private void sendCookTime(int time) {
        if (time != -1) {
            // The time is sent as hex brought to four characters by padLeft: 90 gives 5a before
            // padding.
            String timeToSend = UnitConverter.padLeft(Integer.toHexString(time), 4, null);
            ApplianceRegistry.getInstance().setApplianceAttribute(this.jid, "0x5674", timeToSend);
        }
    }

    public void reportResult(String resultProbe, int calculatedTarget) {
        // Unlike sendCookSettings, this path encodes the temperature with TemperatureSetpoint and
        // writes it to the attribute code from the device info, not to 0x5672.
        String targetTemperatureToSend = TemperatureSetpoint.encode(calculatedTarget);
        ApplianceRegistry.getInstance().setApplianceAttribute(jid, resultProbe, targetTemperatureToSend);
        activity.finish();
    }

    private void setDoNotRemindAgain() {

        SharedPreferences.Editor prefEditor
                = activity.getSharedPreferences("precision_cooking", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean("key_shared_preference_do_not_remind_again", true);
        // commit writes synchronously, and nothing in this class clears the flag once it is true.
        prefEditor.commit();
    }

    private boolean isDoNotRemindAgain() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("precision_cooking", Context.MODE_PRIVATE);
        // Returns false until setDoNotRemindAgain has run, so the low-temperature alert shows by
        // default.
        return sharedPreferences.getBoolean("key_shared_preference_do_not_remind_again", false);
    }

    private void sendCookSettings(int temperature, int time) {
        if (temperature != -1) {
            // Uses the same hex encoding as the time: 350 gives 15e before padding to four
            // characters.
            String temperatureToSend = UnitConverter.padLeft(Integer.toHexString(temperature), 4, null);
            ApplianceRegistry.getInstance().setApplianceAttribute(this.jid, "0x5672", temperatureToSend);
        }

        if (time != -1) {
            String timeToSend = UnitConverter.padLeft(Integer.toHexString(time), 4, null);
            ApplianceRegistry.getInstance().setApplianceAttribute(this.jid, "0x5674", timeToSend);
        }
        // Finishes even when both values are -1 and nothing was written.
        activity.finish();
    }

}
