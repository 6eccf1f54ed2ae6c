/*
 * Shows and edits two hot-water schedules and a shared time zone for the appliance named by the
 * host intent's "SelectedJid" extra. The schedules, the time-zone list, the selected index and the
 * loaded flags live on FridgeMainActivity. This fragment reads and writes them there directly, so
 * it works only when hosted by that activity. Tapping a row opens a popup for a result.
 * onActivityResult stores the returned entry on the activity, redraws through updateView and hands
 * the entry to a new HotWaterScheduleTask. That task sends or deletes the schedule over HTTPS off
 * the main thread, refreshes the token once on 401, and sends certificate and auth failures to
 * other screens.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.KCupStatus;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.timezone.TimeZoneOffset;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpsCloudConnect;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;

import org.json.JSONObject;

public class FridgeHotWaterScheduleFragment extends ScreenTrackingFragment {
    private TextView schedule1Name;
    private TextView schedule2Name;
    private TextView schedule1TempTime;
    private TextView schedule2TempTime;
    private TextView timeZoneText;
    private View progressBar;
    private View baseLayout;

    /**
     * Holds the name returned by the last schedule popup. Each HotWaterScheduleTask copies it when
     * it starts and uses that copy as the name to delete.
     */
    private String selectedSchedule = "";
    /**
     * Holds the upper limit passed to the schedule popup. onCreateView resets it to 185 or 190
     * from the decoded status.
     */
    private int maxTemperature = 185;
    private int defaultTemperature = 90;
    private boolean scheduleChanged = false;
    /**
     * Holds the appliance id from the host intent. Its part before the first underscore,
     * upper-cased, addresses the cloud requests.
     */
    private String selectedJid ="";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1234 comes from either schedule row, so the returned name, not the code,
        // tells which schedule changed.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                String schName = data.getStringExtra(FridgeHotWaterSchedulePopup.SCHEDULE_NAME_KEY);

                Bundle bundle = data.getExtras();
                // A null entry means the schedule was cleared. It is stored as null, shown as off,
                // and the task then deletes it by name.
                ScheduleEntry hotWaterSchedule = bundle.getParcelable(FridgeHotWaterSchedulePopup.SCHEDULE_INFO_KEY);

                selectedSchedule = schName;
                if (hotWaterSchedule != null) {
                    hotWaterSchedule.name = schName;
                    // Stamps the entry with the currently selected zone so that the upload carries
                    // it.
                    hotWaterSchedule.timezone = ((FridgeMainActivity) getActivity()).getSelectedTimezone().timezone;
                }

                // A name other than these two updates neither slot, but the entry is still sent.
                if (schName.equalsIgnoreCase("Schedule-1")) {
                    ((FridgeMainActivity) getActivity()).primarySchedule = hotWaterSchedule;
                } else if (schName.equalsIgnoreCase("Schedule-2")) {
                    ((FridgeMainActivity) getActivity()).secondarySchedule = hotWaterSchedule;
                }
                updateView();
                // The view is redrawn before the upload finishes, and a failed upload leaves the
                // stored entry in place.
                new HotWaterScheduleTask().execute(hotWaterSchedule);
            }
        } else if (requestCode == 5678) {
            // Request code 5678 comes from the time-zone popup. Because the zone travels inside
            // each entry, every existing schedule is re-stamped and re-sent.
            if (resultCode == Activity.RESULT_OK) {
                ((FridgeMainActivity) getActivity()).selectedTimezoneIndex = data.getIntExtra(FridgeHotWaterTimezonePopup.EXTRA_CURRENT_TIMEZONE, 0);
                if (((FridgeMainActivity) getActivity()).primarySchedule != null) {
                    ((FridgeMainActivity) getActivity()).primarySchedule.timezone = ((FridgeMainActivity) getActivity()).timezones.get(((FridgeMainActivity) getActivity()).selectedTimezoneIndex).timezone;
                    new HotWaterScheduleTask().execute(((FridgeMainActivity) getActivity()).primarySchedule);
                }
                if (((FridgeMainActivity) getActivity()).secondarySchedule != null) {
                    ((FridgeMainActivity) getActivity()).secondarySchedule.timezone = ((FridgeMainActivity) getActivity()).timezones.get(((FridgeMainActivity) getActivity()).selectedTimezoneIndex).timezone;
                    new HotWaterScheduleTask().execute(((FridgeMainActivity) getActivity()).secondarySchedule);
                }
                updateView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fridge_hot_water_schedule, container, false);

        schedule1Name = (TextView)v.findViewById(R.id.textSchedule1Name);
        schedule2Name = (TextView)v.findViewById(R.id.textSchedule2Name);
        schedule1TempTime = (TextView)v.findViewById(R.id.textSchedule1TempTime);
        schedule2TempTime = (TextView)v.findViewById(R.id.textSchedule2TempTime);
        timeZoneText = (TextView)v.findViewById(R.id.textTimeZone);
        progressBar = v.findViewById(R.id.progressBar);
        baseLayout = v.findViewById(R.id.layoutBase);

        Intent intent = getActivity().getIntent();
        // Read once here; the click handlers forward it to the schedule popup.
        selectedJid = intent.getStringExtra("SelectedJid");

        View hotWaterSchedule1 = v.findViewById(R.id.layoutSchedule1);
        hotWaterSchedule1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FridgeHotWaterSchedulePopup.class);
                intent.putExtra(FridgeHotWaterSchedulePopup.MAX_VALUE_KEY, maxTemperature);
                intent.putExtra(FridgeHotWaterSchedulePopup.SCHEDULE_INFO_KEY, ((FridgeMainActivity) getActivity()).primarySchedule);
                intent.putExtra(FridgeHotWaterSchedulePopup.SCHEDULE_NAME_KEY, "Schedule-1");
                intent.putExtra("SelectedJid",selectedJid);
                // Both rows share request code 1234 and differ only in the entry and the name they
                // pass.
                startActivityForResult(intent, 1234);
            }
        });

        View hotWaterSchedule2 = v.findViewById(R.id.layoutSchedule2);
        hotWaterSchedule2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FridgeHotWaterSchedulePopup.class);
                intent.putExtra(FridgeHotWaterSchedulePopup.MAX_VALUE_KEY, maxTemperature);
                intent.putExtra(FridgeHotWaterSchedulePopup.SCHEDULE_INFO_KEY, ((FridgeMainActivity) getActivity()).secondarySchedule);
                intent.putExtra(FridgeHotWaterSchedulePopup.SCHEDULE_NAME_KEY, "Schedule-2");
                intent.putExtra("SelectedJid",selectedJid);
                startActivityForResult(intent, 1234);
            }
        });

        View hotWaterTimezone = v.findViewById(R.id.layoutTimezone);
        hotWaterTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when at least one schedule exists, because a new zone is
                // applied by re-sending the existing schedules.
                if (((FridgeMainActivity) getActivity()).primarySchedule != null || ((FridgeMainActivity) getActivity()).secondarySchedule != null) {

                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(), FridgeHotWaterTimezonePopup.class);

                    String[] timezones = new String[((FridgeMainActivity) getActivity()).timezones.size()];
                    for (int i = 0; i < ((FridgeMainActivity) getActivity()).timezones.size(); i++) {
                        TimeZoneOffset tz = ((FridgeMainActivity) getActivity()).timezones.get(i);
                        // Labels keep list order, so the returned index maps straight back into
                        // timezones. %02d pads only non-negative single digits: offset 3 gives
                        // "(GMT03:00)", while -5 gives "(GMT-5:00)".
                        timezones[i] = String.format("(GMT%02d:00)\n%s", tz.offset, tz.timezone);
                    }

                    bundle.putStringArray(FridgeHotWaterTimezonePopup.EXTRA_TIMEZONES, timezones);
                    intent.putExtras(bundle);

                    intent.putExtra(FridgeHotWaterTimezonePopup.EXTRA_CURRENT_TIMEZONE, ((FridgeMainActivity) getActivity()).selectedTimezoneIndex);

                    startActivityForResult(intent, 5678);

                }
            }
        });

        // Decodes the cached "0x1010" attribute. Only whether its two fields equal
        // StatusDecoder.fridgeNotApplicable matters here.
        KCupStatus hotWaterStatus = (KCupStatus) StatusDecoder.decodeByType("0x1010", ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x1010"));
        String hotWaterTempStr = hotWaterStatus.brand;
        String hotWaterVolStr = hotWaterStatus.description;

        // The higher limit applies only when both values are reported
        if (!hotWaterTempStr.equals(StatusDecoder.fridgeNotApplicable) && !hotWaterVolStr.equals(StatusDecoder.fridgeNotApplicable)) {
            maxTemperature = 190;
        } else {
            maxTemperature = 185;
        }

        setHasOptionsMenu(true);

        // Draws the current state at once; a progress bar shows until FridgeMainActivity reports
        // the schedules loaded.
        updateView();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swaps the drawer icon for a back arrow while this screen is shown.
        ApplianceMainActivity m = (ApplianceMainActivity)getActivity();
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = m.getDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(false);
        m.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerToggle.setHomeAsUpIndicator(R.drawable.appliance_menu_back);
    }

    /**
     * The time-zone line is set only once the zone list has loaded, so it can lag behind the
     * schedules.
     */
    public void updateView() {
        if (((FridgeMainActivity) getActivity()).scheduleLoaded) {
            progressBar.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);

            setScheduleText(schedule1TempTime, ((FridgeMainActivity) getActivity()).primarySchedule);
            setScheduleText(schedule2TempTime, ((FridgeMainActivity) getActivity()).secondarySchedule);

            if (((FridgeMainActivity) getActivity()).timezonesLoaded) {
                TimeZoneOffset tz = ((FridgeMainActivity) getActivity()).getSelectedTimezone();
                timeZoneText.setText(String.format("GMT%02d:00\n%s", tz.offset, tz.timezone));
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.GONE);
        }
    }

    private void setScheduleText(TextView tv, ScheduleEntry schedule) {
        if (schedule == null) {
            tv.setText(getString(R.string.off));
        } else
            tv.setText(schedule.getDisplayTime() + " " + getString(R.string.hotwater_schedule_repeat));
    }

    /**
     * Takes one ScheduleEntry, which may be null. A new task runs for each change, so fields such
     * as action and response belong to that one run.
     */
    private class HotWaterScheduleTask extends AsyncTask<ScheduleEntry, Object, Integer> {

        HttpsCloudConnect cloudConnect = null;
        ResponseData response;
        int action;
        Activity activity;
        String scheduleName;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread. The activity and the schedule name are captured before
            // background work starts, so later changes to selectedSchedule do not affect this run.
            activity = getActivity();
            scheduleName = selectedSchedule;
            cloudConnect = new HttpsCloudConnect(activity.getApplicationContext(), EndpointConfig.getApplianceUrl());
        }

        @Override
        protected Integer doInBackground(ScheduleEntry... schedules) {
            return sendAndRetry(schedules);

        }

        @Override
        protected void onPostExecute(Integer integer) {
            handleStatus(integer);
        }

        protected Integer sendAndRetry(ScheduleEntry... schedules) {
            int statusCode;
            // Only the first argument is used. A null entry selects delete and any other entry
            // selects send, and sendRequest reads that choice from action.
            ScheduleEntry schedule = schedules[0];

            if(schedule == null) {
                action = 1; // Delete
                response = sendRequest(selectedJid, schedule);
                statusCode = response.getStatus();
            } else {
                action = 0; //Send
                response = sendRequest(selectedJid, schedule);
                statusCode = response.getStatus();
            }

            // Codes other than 401 are returned unchanged. On 401 the result is the token call's
            // code if the refresh failed, otherwise the retried request's code, so a second 401 is
            // not retried.
            switch (statusCode) {
                case 200:
                    break;
                case 401:
                    // Refresh the token once, then retry the request
                    HttpsOAuthConnect authConnect = new HttpsOAuthConnect();
                    response = authConnect.requestGeToken();
                    statusCode = response.getStatus();
                    if (statusCode == 200) {
                        response = sendRequest(selectedJid, schedule);
                        statusCode = response.getStatus();
                    }
                    break;
                default:
                    break;
            }

            return statusCode;
        }

        /**
         * Runs on the main thread. A result of 200, or any code other than 1000 or 401, produces
         * no visible response.
         */
        protected void handleStatus(Integer result) {
            if (result != 200) {
                if (result == 1000) {
                    Intent i = new Intent(activity, InvalidCertificateActivity.class);
                    // The flags start the certificate screen in a fresh task and clear the back
                    // stack.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                } else if (result == 401) {
                    Intent i = new Intent(activity, WelcomeActivity.class);
                    // A 401 here means the refresh failed or the retried request was still
                    // rejected, so the user is sent to WelcomeActivity.
                    activity.startActivity(i);
                }
            }
        }

        private ResponseData sendRequest(String selectedJid, ScheduleEntry schedule) {
            ResponseData response;

            if (action == 0) {
                JSONObject json = schedule.toJson(selectedJid);
                // The device id is the jid up to its first underscore, upper-cased; for example
                // "ab12_x" gives "AB12".
                response = cloudConnect.sendHotWaterSchedule(selectedJid.split("_")[0].toUpperCase(), json);
            } else {
                // Deletes by the name picked in the schedule popup when this task started.
                response = cloudConnect.deleteHotWaterSchedule(selectedJid.split("_")[0].toUpperCase(), scheduleName);
            }
            return response;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments before inflating the fridge menu,
        // so entries do not stack.
        menu.clear();
        inflater.inflate(R.menu.menu_fridge, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every item, including the up arrow, to the activity.
        return false;
    }
}
