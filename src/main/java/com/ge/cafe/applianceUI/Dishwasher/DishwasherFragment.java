/*
 * Shows the live wash-cycle status of the one appliance named by the "SelectedJid" intent extra,
 * and runs its over-the-air update dialogs. Attribute values arrive in ApplianceRegistry as hex
 * strings, and refreshUi decodes them into the program name, pods count, rinse agent level, lock
 * switch and cycle display. XMPP cache or publish messages call refreshUi and then, when no update
 * dialog is open, start an OtaUpdater check. The check's callbacks route through showUpdatePopup.
 * Each dialog field doubles as a showing flag, so the dismiss helpers and resetAfterAction must
 * null it before that dialog can appear again.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.SpinningCircleView;
import com.ge.cafe.appliance.status.ApplianceStatus;
import com.ge.cafe.appliance.status.EnableStatus;
import com.ge.cafe.appliance.status.FlagStatus;
import com.ge.cafe.appliance.status.ModeStatus;
import com.ge.cafe.appliance.status.PhaseStatus;
import com.ge.cafe.appliance.status.RinseAgentStatus;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaCallback;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Lives inside ApplianceMainActivity, which onResume casts getActivity() to, and reads its
 * appliance id from the host activity's intent.
 */
public class DishwasherFragment extends ScreenTrackingFragment {
    /**
     * Static, so it is shared by every instance of this fragment. The OTA callbacks set it true
     * while an update runs, and resetAfterAction sets it to its success argument.
     */
    public static boolean updateInProgress = false;
    private TextView timeRemainingTitle;
    private TextView normalText;
    private TextView mainWashText;
    private TextView timeRemainingText;
    private TextView podsRemainingText = null;
    private TextView rinseAgentText = null;
    /**
     * Holds the last end time formatted by computeEndTime, in "hh:mm aa" form.
     */
    private String endTime;
    private RelativeLayout progressArea;
    private RelativeLayout cycleStateLayout;
    private RelativeLayout rinseAgentLayout;
    private TextView estimatedTimeText;
    private TextView cycleStatus;
    private SpinningCircleView hotWaterCircle = null;
    /**
     * The dialog fields are non-null only while their dialog is considered on screen.
     * showUpdatePopup checks them so that repeated callbacks do not stack dialogs, and
     * refreshIfIdle checks three of them before starting an OTA check.
     */
    private ButtonDialog availableDialog = null;
    private LinkifyDialog errorDialog = null;
    private LinkifyDialog mandatoryDialog = null;
    private ActivityDialog progressDialog = null;
    /**
     * Created in onCreateView and used only to delay timeRemainingRunnable. It is on the main
     * thread because it is built during view creation.
     */
    private Handler handler;
    /**
     * Empty until onCreateView reads the intent extra. Every registry lookup, cache request and
     * status write below uses it as the appliance key.
     */
    private String applianceJid = "";
    private Switch lockSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before any registry call, because all later lookups key on applianceJid.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        getActivity().setTitle(ApplianceRegistry.getInstance().getApplianceType(applianceJid));
        View view = inflater.inflate(R.layout.fragment_dishwasher_main, container, false);
        progressArea = (RelativeLayout) view.findViewById(R.id.progressArea);
        normalText = (TextView) view.findViewById(R.id.text_normal);
        mainWashText = (TextView) view.findViewById(R.id.text_main_wash);
        timeRemainingText = (TextView) view.findViewById(R.id.text_time_remaining);
        estimatedTimeText = (TextView) view.findViewById(R.id.text_estimated_time);
        timeRemainingTitle = (TextView) view.findViewById(R.id.text_time_remaining_title);
        handler = new Handler();

        cycleStatus = (TextView) view.findViewById(R.id.text_cycle_status);
        podsRemainingText = (TextView) view.findViewById(R.id.statusPodsRemaining);
        podsRemainingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attribute 0x301f is the same value refreshUi shows as the pods remaining count.
                String currentPodValue = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x301f");
                // The attribute is stored as hex and converted to a decimal string before being
                // passed on. A null value is passed on as an empty string.
                if (currentPodValue != null && !currentPodValue.isEmpty())
                    currentPodValue = UnitConverter.hexToIntString(currentPodValue);
                // The edit screen gets the current count as a trimmed decimal string and the same
                // appliance id. It returns the new count through onActivityResult.
                Intent updatePodIntent = new Intent(getActivity(), UpdatePodsRemainingActivity.class);
                updatePodIntent.putExtra("currentPodValue", currentPodValue == null ? "" : currentPodValue.trim());
                updatePodIntent.putExtra("SelectedJid", applianceJid);
                // Request code 100 must match the check in onActivityResult, which reads the
                // "podsRemaining" result.
                startActivityForResult(updatePodIntent, 100);
            }
        });
        // The rinse agent text sits inside rinseAgentLayout, which refreshUi hides when the
        // installed flag is off.
        rinseAgentText = (TextView) view.findViewById(R.id.statusRinseAgent);
        hotWaterCircle = (SpinningCircleView) view.findViewById(R.id.hotwater_circle);
        // The circle starts hidden. Both showEstimatedTime and showStatusMessage make it visible,
        // and it spins only while an estimated time is shown.
        hotWaterCircle.setVisibility(View.INVISIBLE);
        hotWaterCircle.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
        hotWaterCircle.setCircleBackPaint(getResources().getColor(R.color.dashboard_appliance_on_opcacity));

        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Proxima-Nova-Regular.otf");
        lockSwitch = (Switch) view.findViewById(R.id.lockControlValue);
        lockSwitch.setTypeface(custom_font);
        // The listener also fires when refreshUi calls setChecked and the state changes, so a
        // redraw that flips the switch writes attribute 0x3007 back through the registry.
        lockSwitch.setOnCheckedChangeListener(createCheckedListener());

        cycleStateLayout = (RelativeLayout) view.findViewById(R.id.layoutCycleState);
        cycleStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping shows the end time for 3 seconds, then timeRemainingRunnable switches
                // back to the time remaining. showStatusMessage and onDestroy() cancel that pending
                // switch.
                showEstimatedEndTime();
                handler.postDelayed(timeRemainingRunnable, 3000L);
            }
        });

        rinseAgentLayout = (RelativeLayout) view.findViewById(R.id.layoutRinseAgent);

        // Clear all attributes and request a new cache
        ApplianceRegistry.getInstance().clearAttributes(applianceJid);
        XmppManager.getInstance().requestCache(applianceJid);
        return view;
    }

    /**
     * Builds the listener that flips one bit of the hex digit at index 3 of attribute 0x3007 and
     * writes the whole attribute back. Nothing is sent when the attribute is null or empty.
     */
    CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String lockAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3007");
                if (lockAttribute != null && !lockAttribute.equals("")) {
                    // Reading index 3 needs a trimmed attribute of at least four characters, or
                    // substring throws.
                    String lockVal = lockAttribute.trim().substring(3, 4);
                    String binaryLockVal = hexToBinary4(lockVal);
                    String binaryUpdatedVal;
                    // Only the third binary digit from the left, the 2s bit, changes, and the
                    // other three bits are kept. For example, digit "8" gives "1000", checking the
                    // switch gives "1010", and that becomes "A".
                    if (isChecked) {
                        binaryUpdatedVal = binaryLockVal.substring(0, 2) + "1" + binaryLockVal.substring(3, binaryLockVal.length());
                    } else {
                        binaryUpdatedVal = binaryLockVal.substring(0, 2) + "0" + binaryLockVal.substring(3, binaryLockVal.length());
                    }
                    // The 4-digit binary string is read back as base 2, so the value is always 0
                    // to 15 and formats to one hex digit.
                    long binaryUpdatedValLong = Long.parseLong(binaryUpdatedVal.trim(), 2);
                    // "%21X" left-pads the uppercase hex to 21 characters, and trim() in the next
                    // line removes the padding so only the single digit is spliced in.
                    String hexString = String.format("%21X", binaryUpdatedValLong);
                    // Characters 0 to 2 and everything after index 3 are kept as they were, so
                    // only the one digit replaces the original.
                    String newLockAttribute = lockAttribute.substring(0, 3) + hexString.trim() + lockAttribute.substring(4, lockAttribute.length()); // swap this char
                    ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, "0x3007", newLockAttribute.trim());
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 100) {
            // Make sure the request was successful
            getActivity();
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A result without the "podsRemaining" extra shows a count of 0.
                    int newCount = data.getIntExtra("podsRemaining", 0);
                    setPodsRemaining(newCount);
                }
            }
        }
    }

    /**
     * Undoes showEstimatedEndTime. The cycle layout click posts it 3 seconds later, and
     * showStatusMessage and onDestroy remove it if it is still pending.
     */
    private Runnable timeRemainingRunnable = new Runnable() {
        @Override
        public void run() {
            timeRemainingText.setVisibility(View.VISIBLE);
            estimatedTimeText.setVisibility(View.INVISIBLE);
            timeRemainingTitle.setText(getString(R.string.est_time_remaining));
        }
    };

    /**
     * Shrinks to half size the two characters starting at the first "H" and the last three
     * characters of the text. The hour and minute strings that showEstimatedTime appends must
     * therefore contain an "H" and end the text with a three-character unit.
     */
    private Spannable styleTimeRemaining(String timeRemaining) {
        Spannable spanHours = new SpannableString(timeRemaining);
        spanHours.setSpan(new RelativeSizeSpan(0.5f), timeRemaining.indexOf("H"), timeRemaining.indexOf("H") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second SpannableString is built from the first, so the hour span is carried over and
        // both spans end up on the returned text.
        Spannable spanHoursMinutes = new SpannableString(spanHours);
        spanHoursMinutes.setSpan(new RelativeSizeSpan(0.5f), spanHours.length() - 3, spanHours.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanHoursMinutes;
    }

    /**
     * Shrinks everything from the first space to the end. For "03:45 PM", the " PM" is drawn at
     * half size, and the text needs a space for this to work.
     */
    private Spannable styleEndTime(String endTime) {
        Spannable spannableEndTime = new SpannableString(endTime);
        spannableEndTime.setSpan(new RelativeSizeSpan(0.5f), endTime.indexOf(" "), endTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableEndTime;
    }

    /**
     * Swaps which time text is visible and retitles the block. The texts themselves were already
     * filled in by showEstimatedTime.
     */
    private void showEstimatedEndTime() {
        timeRemainingText.setVisibility(View.INVISIBLE);
        estimatedTimeText.setVisibility(View.VISIBLE);
        timeRemainingTitle.setText(getString(R.string.est_end_time));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast throws if the fragment is hosted by any other activity.
        ApplianceMainActivity w_activity = (ApplianceMainActivity) getActivity();
        w_activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        w_activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

        // The XMPP listener is added here and removed in onPause(), and a cache request goes out only
        // while XMPP is connected. refreshUi(false) then draws from the registry straight away and
        // leaves the progress area visible.
        XmppManager.getInstance().addListener(xmppListener);
        // Setting the callback here means OTA results from later checks reach showUpdatePopup
        // while the fragment is shown.
        OtaUpdater.getInstance().setCallback(updateListener);
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().requestCache(applianceJid);
        }

        // Refresh the UI based on what is currently in the ApplianceRegistry
        refreshUi(false);
    }

    // Only if the available, error, and progress dialogs are not already visible
    private void refreshIfIdle() {
        if (availableDialog == null) {
            if (errorDialog == null) {
                if (progressDialog == null) {
                    requestStatusUpdate();
                }
            }
        }
    }

    // Starts the OTA status check for the selected appliance
    private void requestStatusUpdate() {
        // Reads the id again from the intent rather than from applianceJid; both come from the
        // same "SelectedJid" extra.
        OtaUpdater.getInstance().start(getActivity().getIntent().getStringExtra("SelectedJid"));
    }

    // Updates the value of the Pods Remaining field, which is under the Main Status
    private void setPodsRemaining(int newValue) {
        // The count is appended directly after the pods_approx prefix text.
        podsRemainingText.setText(getString(R.string.pods_approx) + newValue);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the listener here stops refreshUi from touching views after the fragment leaves
        // the screen. onResume adds it again.
        XmppManager.getInstance().removeListener(xmppListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> response) {
        }

        @Override
        public void onReceivedData(XmppDataResponse response) {
            // Replies whose URI contains "cache", and publish messages in any letter case, both
            // redraw. refreshUi(true) also hides the progress area for good, since nothing here
            // shows it again.
            if (response.getUri().contains("cache") || response.getMethod().toLowerCase().equals("publish")) {
                refreshUi(true);
                refreshIfIdle();
            }
        }
    };

    /**
     * Maps each OtaUpdater event to a message key for showUpdatePopup. The two updating events
     * also set updateInProgress.
     */
    private OtaCallback updateListener = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable() {
            showUpdatePopup("start");
        }

        @Override
        public void onAppUpdateAvailable() {
            showUpdatePopup("startApp");
        }

        @Override
        public void onAcmUpdating() {
            showUpdatePopup("acmDoing");
            updateInProgress = true;
        }

        @Override
        public void onAppUpdating() {
            showUpdatePopup("appDoing");
            updateInProgress = true;
        }

        @Override
        public void onAppNoUpdate() {
            // This method intentionally blank
        }

        @Override
        public void onAcmSuccess() {
            showUpdatePopup("done");
        }

        @Override
        public void onAppSuccess() {
            showUpdatePopup("done");
        }

        @Override
        public void onAcmFail() {
            // The ACM failure dialog is shown only while the app is in the foreground. The other
            // events show their dialog regardless.
            if (AppForegroundMonitor.getInstance().isForeground()) {
                showUpdatePopup("acmError");
            }
        }

        @Override
        public void onAppImageFail() {
            showUpdatePopup("imageError");
        }

        @Override
        public void onAppWritingFail() {
            showUpdatePopup("writingError");
        }

        @Override
        public void onAcmForcedUpdate() {
            // This method intentionally blank
        }
    };

    /**
     * Picks a dialog by its message key and shows it on the UI thread, unless the matching field
     * already holds one. Keys that match no branch, including "done", fall to the final branch and
     * show the completion dialog in errorDialog.
     */
    public void showUpdatePopup(final String updateMessage) {
        // The last two characters of attribute 0x3001 are read before leaving the calling thread.
        // A value shorter than two characters gives "", which fails the startApp check, so no app
        // update dialog appears.
        String tempValue = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3001");
        final String appUpdateState = (tempValue != null && tempValue.length() >= 2)
                ? tempValue.substring(tempValue.length() - 2, tempValue.length()) : "";
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The apply and later buttons both close the available dialogs first, so the
                    // field is null again before OtaUpdater starts or snoozes.
                    if (updateMessage.equalsIgnoreCase("start")) {
                        if (availableDialog == null) {
                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,
                                    R.string.popup_button_apply, R.string.popup_button_later,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dismissAvailablePopups();
                                            OtaUpdater.getInstance().beginAcmUpdate();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dismissAvailablePopups();
                                            OtaUpdater.getInstance().snoozeUpdate();
                                        }
                                    });
                            availableDialog.show();
                        }
                    } else if (updateMessage.equalsIgnoreCase("mandatory")) {
                        if (mandatoryDialog == null) {
                            mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,
                                    R.string.popup_button_apply, null);
                            mandatoryDialog.show();
                        }
                    } else if (updateMessage.equalsIgnoreCase("startApp")) {
                        // The app update prompt is offered only when those two characters are "00"
                        // or "02"; otherwise the key is ignored.
                        if ("00".equals(appUpdateState) || "02".equals(appUpdateState)) {
                            if (availableDialog == null) {
                                availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents,
                                        R.string.popup_button_apply, R.string.popup_button_later,
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                dismissAvailablePopups();
                                                OtaUpdater.getInstance().beginAppUpdate();
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                dismissAvailablePopups();
                                                OtaUpdater.getInstance().snoozeUpdate();
                                            }
                                        });
                                availableDialog.show();
                            }
                        }
                    } else if (updateMessage.equalsIgnoreCase("acmError")) {
                        if (errorDialog == null) {
                            // Any progress dialog is closed before the failure dialog is shown, so
                            // the two never sit on screen together.
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // An ACM failure clears only the ACM status and does
                                            // not snooze. Image and writing failures clear the app
                                            // status and snooze.
                                            resetAfterAction(false, true, false, false);
                                        }
                                    });
                            errorDialog.show();
                        }
                    } else if (updateMessage.equalsIgnoreCase("imageError")) {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            resetAfterAction(false, false, true, true);
                                        }
                                    });
                            errorDialog.show();
                        }
                    } else if (updateMessage.equalsIgnoreCase("writingError")) {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            resetAfterAction(false, false, true, true);
                                        }
                                    });
                            errorDialog.show();
                        }
                    } else if (updateMessage.equalsIgnoreCase("acmDoing")) {
                        // The progress dialog has no button. It stays until an error or done
                        // branch calls dismissProgressDialog.
                        if (progressDialog == null) {
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_acm_updating_contents));
                            progressDialog.show();
                        }
                    } else if (updateMessage.equalsIgnoreCase("appDoing")) {
                        if (progressDialog == null) {
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        }
                    } else {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Completion clears both statuses without snoozing,
                                            // and resetAfterAction(false, ...) sets
                                            // updateInProgress back to false.
                                            resetAfterAction(false, true, true, false);
                                        }
                                    });
                            errorDialog.show();
                        }
                    }
                } catch (Exception ex) {
                    // A dialog that failed to show is not on screen, so its field is cleared.
                    if (updateMessage.equalsIgnoreCase("start") || updateMessage.equalsIgnoreCase("startApp")) {
                        availableDialog = null;
                    } else if (updateMessage.equalsIgnoreCase("mandatory")) {
                        mandatoryDialog = null;
                    } else if (updateMessage.equalsIgnoreCase("acmDoing") || updateMessage.equalsIgnoreCase("appDoing")) {
                        progressDialog = null;
                    } else {
                        errorDialog = null;
                    }
                }
            }
        });

    }

    /**
     * Closes and nulls both the available and mandatory dialogs, which lets showUpdatePopup create
     * them again on the next start, startApp or mandatory key.
     */
    public void dismissAvailablePopups() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    /**
     * Closes and clears the same two fields as dismissAvailablePopups.
     */
    public void dismissMainPopups() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Turns each pair of hex digits into one byte and decodes the bytes with the platform default
     * charset. For example, "4869" gives bytes 0x48 and 0x69, and the text "Hi".
     */
    public String hexToString(String txtInHex) {
        byte[] txtInByte = new byte[txtInHex.length() / 2];
        int j = 0;
        for (int i = 0; i < txtInHex.length(); i += 2) {
            txtInByte[j++] = Byte.parseByte(txtInHex.substring(i, i + 2), 16);
        }
        return new String(txtInByte);
    }

    /**
     * Helper method. Converts the hex value to a 4 digit binary value.
     *
     * @param hex value to convert to binary.
     * @return a 4 digit binary value.
     */
    private String hexToBinary4(String hex) {
        BigInteger bigInt = new BigInteger(hex, 16);
        int intVal = Integer.parseInt(bigInt.toString(2));
        return String.format("%04d", intVal);
    }

    /**
     * Redraws every status view from the registry's current attributes. Missing attributes show a
     * dash, an unchecked switch, or the dash status. removeProgressArea is true only when real
     * data has arrived.
     */
    private void refreshUi(boolean removeProgressArea) {
        if (removeProgressArea) {
            progressArea.setVisibility(View.GONE);
        }

        // Hide Rinse Agent if not installed
        String podsInstalledAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x304e");
        // The rinse agent row is shown only while the decoded 0x304e flag reports enabled.
        FlagStatus podsInstalled = (FlagStatus) ApplianceStatus.decode("0x304e", podsInstalledAttribute);
        if(!podsInstalled.isEnabled()) {
            rinseAgentLayout.setVisibility(View.GONE);
        } else {
            rinseAgentLayout.setVisibility(View.VISIBLE);

            // Update Rinse Agent Level Step
            String rinseAgentAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3003");
            if (rinseAgentAttribute != null && !rinseAgentAttribute.equals("")) {
                // Only the hex digit at index 1 of attribute 0x3003 is decoded, after being
                // widened to four binary digits.
                String doseLevel = rinseAgentAttribute.substring(1, 2);
                String binLevel = hexToBinary4(doseLevel);
                RinseAgentStatus rinseAgentLevel = (RinseAgentStatus)
                        ApplianceStatus.decode("0x3003", binLevel);
                rinseAgentText.setText(rinseAgentLevel.rinse);
            } else {
                rinseAgentText.setText(R.string.dash);
            }

        }

        String programId;
        String normalAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x301c");
        if (normalAttribute != null && !normalAttribute.equals("")) {
            // The first 20 hex characters become 10 bytes of text, and only the part before the
            // first space is shown. The attribute must have at least 20 characters or substring
            // throws.
            programId = hexToString(normalAttribute.substring(0, 20)).split(" ")[0];
            normalText.setText("" + programId);
        } else {
            normalText.setText(R.string.dash);
        }

        String podsRemaining = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x301f");
        if (podsRemaining != null && !podsRemaining.equals("")) {
            // The registry holds hex, and the label shows the decimal count after the pods_approx
            // prefix.
            String podsValue = UnitConverter.hexToIntString(podsRemaining);
            podsRemainingText.setText(getString(R.string.pods_approx) + podsValue);
        } else {
            podsRemainingText.setText(R.string.dash);
        }

        // Child lock switch
        String lockAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3007");
        if (lockAttribute != null && !lockAttribute.equalsIgnoreCase("")) {
            String lockVal = lockAttribute.trim().substring(3, 4);
            String binaryLockVal = hexToBinary4(lockVal);
            // The switch state follows the decoded lastFlag of the same digit that
            // createCheckedListener rewrites, so a toggle and the next redraw agree.
            EnableStatus enableChild_Lock = (EnableStatus)ApplianceStatus.decode("0x3007", binaryLockVal);
            lockSwitch.setChecked(enableChild_Lock.lastFlag.equals(ApplianceStatus.ENABLE) ? true : false);
        } else {
            lockSwitch.setChecked(false);
        }

        PhaseStatus phaseStatus = null;
        String presentPhaseAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x300e");
        if (presentPhaseAttribute != null && !presentPhaseAttribute.equals("")) {
            // The phase is decoded from its decimal form. phaseStatus stays null when the
            // attribute is missing, which blocks the estimated-time display below.
            String binPresentPhase = UnitConverter.hexToIntString(presentPhaseAttribute);
            phaseStatus = (PhaseStatus)ApplianceStatus.decode("0x300e", binPresentPhase);
        }

        String timeRemaining = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0xd004");
        if (timeRemaining != null && !timeRemaining.equalsIgnoreCase("")) {
            // From here on, timeRemaining holds decimal minutes. For example, hex "7D" becomes
            // "125", which showEstimatedTime reads as minutes.
            timeRemaining = UnitConverter.hexToIntString(timeRemaining);
        }

        String currentModeAttribute = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3001");
        if (currentModeAttribute != null && !currentModeAttribute.equals("")) {
            String intCurrentModeAttr = UnitConverter.hexToIntString(currentModeAttribute);
            String currentMode = ((ModeStatus) ApplianceStatus.decode("0x3001",
                    intCurrentModeAttr)).mode;

            // While a cycle is active, the time display is drawn only when the phase label is
            // NOT_APPLICABLE and a time is present. Any other active case leaves the views as the
            // last redraw left them.
            if (currentMode.equalsIgnoreCase(ApplianceStatus.CYCLE_ACTIVE)) {
                if ((phaseStatus != null && timeRemaining != null && !timeRemaining.isEmpty() )
                && (phaseStatus.label.equalsIgnoreCase(ApplianceStatus.NOT_APPLICABLE))) {
                    showEstimatedTime(timeRemaining, phaseStatus);
                }
            } else if (currentMode.equalsIgnoreCase(ApplianceStatus.EOC)) {
                // Every other recognised mode shows a fixed message, and unknown modes show the
                // dash status.
                showStatusMessage("Cycle\nCompleted");
            } else if (currentMode.equalsIgnoreCase(ApplianceStatus.LOW_POWER) || currentMode.equalsIgnoreCase(ApplianceStatus.POWER_UP) ||
                    currentMode.equalsIgnoreCase(ApplianceStatus.STANDBY) || currentMode.equalsIgnoreCase(ApplianceStatus.DOWNLOAD_MODE) ||
                    currentMode.equalsIgnoreCase(ApplianceStatus.SENSOR_CHECK_MODE) || currentMode.equalsIgnoreCase(ApplianceStatus.LOAD_ACTIVATION_MODE) ||
                    currentMode.equalsIgnoreCase(ApplianceStatus.MC_ONLY_MODE) || currentMode.equalsIgnoreCase(ApplianceStatus.WARNING_MODE) ||
                    currentMode.equalsIgnoreCase(ApplianceStatus.CSM_TRIPPED_MODE)) {
                showStatusMessage(getString(R.string.off));
            } else if (currentMode.equalsIgnoreCase(ApplianceStatus.DELAY_START)) {
                showStatusMessage(getString(R.string.cycle_delay));
            } else if (currentMode.equalsIgnoreCase(ApplianceStatus.PAUSE)) {
                showStatusMessage(getString(R.string.status_paused));
            } else {
                showStatusMessage(getString(R.string.status_dash));
            }
        } else {
            showStatusMessage(getString(R.string.status_dash));
        }


    }

    /**
     * Starts the spinner, hides the status text, and fills both the remaining-time and end-time
     * texts so the cycle layout click can swap between them.
     */
    private void showEstimatedTime(String timeRemaining, PhaseStatus phaseStatus) {
        hotWaterCircle.startSpinning();
        hotWaterCircle.setVisibility(View.VISIBLE);
        cycleStatus.setVisibility(View.INVISIBLE);
        String formattedEndTime = computeEndTime(timeRemaining);

        String tempHours = timeRemaining.trim();
        // Minutes are split into whole hours and the remainder. For example, "125" gives 2 hours
        // and 5 minutes.
        int tempHoursint = Integer.parseInt(tempHours) / 60;
        String tempMin = timeRemaining.trim();
        int tempMinint = Integer.parseInt(tempMin) % 60;

        timeRemaining = tempHoursint + getString(R.string.hr_no_space) + " " + tempMinint + getString(R.string.minute_no_space);
        Spannable formattedTimeRemaining = styleTimeRemaining(timeRemaining);
        this.timeRemainingText.setText(formattedTimeRemaining);

        Spannable formattedEstimatedTimeText = styleEndTime(formattedEndTime);
        this.estimatedTimeText.setText(formattedEstimatedTimeText);
        // The phase name is shown in place of the cycle status while the estimate is visible.
        mainWashText.setVisibility(View.VISIBLE);

        mainWashText.setText(phaseStatus.phase);
        timeRemainingTitle.setText(getString(R.string.est_time_remaining));
        timeRemainingTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the time display with a plain message. It stops the spinner but leaves the circle
     * visible, and empties both time texts.
     */
    private void showStatusMessage(String status) {
        cycleStatus.setVisibility(View.VISIBLE);
        hotWaterCircle.stopSpinning();
        hotWaterCircle.setVisibility(View.VISIBLE);

        // Removing the pending runnable keeps it from making the now-empty time text visible and
        // re-titling the block 3 seconds after a tap.
        if (handler != null && timeRemainingRunnable != null)
            handler.removeCallbacks(timeRemainingRunnable);

        cycleStatus.setVisibility(View.VISIBLE);
        cycleStatus.setText(status);
        timeRemainingText.setText("");
        estimatedTimeText.setText("");
        mainWashText.setVisibility(View.INVISIBLE);
        timeRemainingTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the remaining minutes to the device's current local time and formats the result in
     * 12-hour form. For example, 125 minutes from 1:30 PM gives "03:35 PM".
     */
    private String computeEndTime(String timeRemaining) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, Integer.parseInt(timeRemaining.trim()));
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        endTime = sdf.format(cal.getTime());
        return endTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes every open dialog and detaches from OtaUpdater, so no later callback shows a
        // dialog for this destroyed fragment.
        dismissAvailablePopups();
        dismissErrorDialog();
        dismissProgressDialog();
        OtaUpdater.getInstance().unregisterListener();
        if (handler != null)
            handler.removeCallbacks(timeRemainingRunnable);
    }

    /**
     * Runs from the OK button of the failure and completion dialogs. It detaches from OtaUpdater,
     * records the update result, clears whichever stored statuses the flags select, and optionally
     * snoozes.
     */
    private void resetAfterAction(boolean success, boolean clearCMStatus, boolean clearAppStatus, boolean snooze) {
        OtaUpdater.getInstance().unregisterListener();
        updateInProgress = success;

        if (clearCMStatus)
            ApplianceRegistry.getInstance().setAcmStatus(applianceJid, "");

        if (clearAppStatus)
            ApplianceRegistry.getInstance().setAppStatus(applianceJid, "");

        if (snooze)
            OtaUpdater.getInstance().snoozeUpdate();

        // The roster is refreshed only while XMPP is connected. Otherwise this step is skipped.
        if (XmppManager.getInstance().isConnected())
            XmppManager.getInstance().updateRoster();

        // Clearing errorDialog last lets the next failure or completion key show a new dialog.
        dismissErrorDialog();
    }
}
