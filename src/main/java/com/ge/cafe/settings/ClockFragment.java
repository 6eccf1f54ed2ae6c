/*
 * Settings screen for clock sync and time zone. A switch writes the sync flag to TimeZoneManager,
 * and tapping the time zone text opens the selection screen at position 5 of
 * SettingsMainActivity.showFragment. While TimeZoneManager.start runs, a progress view replaces
 * the content. Its callback fills the content when the PostTimeZone step completes and passes HTTP
 * errors to applianceListener. updateDisplay reads the sync flag and selected entry back from the
 * same singleton, and the callback is cleared in onDestroyView.
 */
package com.ge.cafe.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.TimeZoneManager;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.timezone.TimeZoneOffset;

public class ClockFragment extends ScreenTrackingFragment
{
    private Switch     syncSwitch   = null;
    private TextView   timeZoneText = null;
    private View       progressView = null;
    private View       contentView = null;

    public ClockFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_clock, container, false);

        this.syncSwitch = (Switch) view.findViewById(R.id.switch_sync);
        // The listener is attached before updateDisplay calls setChecked. Filling the switch from
        // TimeZoneManager therefore also fires it when the state changes, which writes the same
        // value back through setClockSync.
        this.syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TimeZoneManager.getInstance().setClockSync(isChecked);
            }
        });

        this.timeZoneText = (TextView) view.findViewById(R.id.text_time_zone);
        this.timeZoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // jump to the UI for selecting the time zone
                SettingsMainActivity settingsMainActivity = (SettingsMainActivity) getActivity();
                settingsMainActivity.showFragment(5);
            }
        });

        this.progressView = view.findViewById(R.id.progress_wait);
        this.contentView = view.findViewById(R.id.layout_content);
        // The content stays hidden until the callback below reports a step or an error.
        this.progressView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
        TimeZoneManager.getInstance().start(new TimeZoneManager.TimeZoneCallback() {
            @Override
            public void onStepCompleted(String step) {
                // Only the PostTimeZone step fills the views. Any other step still swaps the
                // progress view for the content, which then shows the layout's unfilled values.
                if (step.equalsIgnoreCase("PostTimeZone")) {
                    showContent();
                }
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHttpError(int code) {
                // On any HTTP error the content is shown unfilled and the error is handled by
                // applianceListener.
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                applianceListener.onHttpError(code);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks TimeZoneManager to clear the callback passed to start in onCreateView, whose
        // handlers write to this now destroyed layout.
        TimeZoneManager.getInstance().clearCallback();
    }

    /**
     * Handles the errors that the start callback forwards. Code 1000 opens
     * InvalidCertificateActivity, 401 opens WelcomeActivity, and any other code shows a dialog
     * whose OK button leaves this screen through the activity's onBackPressed. Its onStepCompleted
     * repeats the steps of showContent.
     */
    private TimeZoneManager.TimeZoneCallback applianceListener = new TimeZoneManager.TimeZoneCallback() {
        @Override
        public void onStepCompleted(String step) {
            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            updateDisplay();
        }

        @Override
        public void onHttpError(int code) {
            if (code == 1000) {  // special code when certificate is invalid
                Intent intent = new Intent(getContext(), InvalidCertificateActivity.class);
                startActivity(intent);
            }
            else if (code == 401) {
                Intent intent = new Intent(getContext(), WelcomeActivity.class);
                startActivity(intent);
            }
            else {
                LinkifyDialog dialog = new LinkifyDialog(getContext(), getString(R.string.popup_modelNumberOops), getString(R.string.commissioning4of5_Popup), getString(R.string.popup_button_OK), new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ClockFragment.this.getActivity().onBackPressed();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Swaps the progress view for the content and fills the content; the start callback calls it
     * on the PostTimeZone step.
     */
    public void showContent() {
        this.progressView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        updateDisplay();
    }

    private void updateDisplay() {
        this.syncSwitch.setChecked(TimeZoneManager.getInstance().isClockSync());
        TimeZoneOffset offset = TimeZoneManager.getInstance().getSelectedEntry();
        // %02d pads to two characters counting the sign and never adds a plus sign. Offset 3 gives
        // GMT03:00 and offset -5 gives GMT-5:00; the zone name follows on a second line.
        this.timeZoneText.setText(String.format("GMT%02d:00\n%s", offset.offset, offset.timezone));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsMainActivity)getActivity()).updateNavigationIcon();
    }
}
