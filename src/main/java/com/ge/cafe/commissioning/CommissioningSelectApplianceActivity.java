/*
 * Shows the appliance types in an expandable list under three headers. When a row is tapped, it
 * records that type in a static field and in local storage, then opens the next commissioning
 * screen for it. Each time the screen is created it clears any earlier choice, resets the hood
 * screen's connectPlus flag and disconnects XMPP on a background thread. Later screens read the
 * choice back through loadSelectedAppliance, so storeSelectedAppliance must run before they start.
 * Leaving by the exit icon or the back button goes through a confirm dialog to the dashboard.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.commissioning.adapters.ApplianceListAdapter;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class will show products available in the first screen.
 * User can choose any product.
 */
public class CommissioningSelectApplianceActivity extends Activity {

    /**
     * Shared by every commissioning screen through the static store and load methods, and null
     * means no type is chosen. Static state is lost when the process ends, so
     * loadSelectedAppliance rebuilds it from the locally stored name when it finds null here.
     */
    public static ApplianceType selectedAppliance = null;                  // Current selected appliance

    private ImageView exitIcon;                       // Exit icon
    private ExpandableListView applianceList;

    private ApplianceListAdapter applianceAdapter;

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing; each showExitDialog call
     * replaces it.
     */
    private ButtonDialog confirmDialog;       // Exit confirm dialog
    /**
     * Set from the back_pressed extra of the launching intent and used only to choose between the
     * backward and forward transitions.
     */
    public boolean backPressed = false;
    private ArrayList<ApplianceType> appliances = new ArrayList<ApplianceType>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_welcome);
        ButterKnife.bind(this);

        backPressed = getIntent().getBooleanExtra("back_pressed", false);

        if (backPressed) {
            ActivityHelper.applyBackwardTransition(this);
        } else {
            ActivityHelper.applyForwardTransition(this);
        }

        @SuppressWarnings("deprecation")
        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;

        exitIcon = (ImageView) findViewById(R.id.icomissionwelcomeExit);
        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        if(!EndpointConfig.isProduction()) {
            findViewById(R.id.field_badge).setVisibility(View.VISIBLE);
        }

        applianceList = findViewById(R.id.el_choose_appliance);

        // Only the first three headers are used, and they also key the child map, so the array
        // needs at least three entries or get throws IndexOutOfBoundsException; two equal headers
        // would make the later put overwrite the earlier list.
        List<String> groupList = Arrays.asList(getResources().getStringArray(R.array.sortApplianceHeaderList));
        
        List<ApplianceType> fridgeList = new ArrayList<>();
        fridgeList.add(ApplianceType.FridgeLCD);
        fridgeList.add(ApplianceType.FridgeCapTouch);
        fridgeList.add(ApplianceType.FridgeConnectPlus);

        List<ApplianceType> ovenList1 = new ArrayList<>();
        ovenList1.add(ApplianceType.OvenLCD);
        ovenList1.add(ApplianceType.Knob);
        ovenList1.add(ApplianceType.Touch);
        ovenList1.add(ApplianceType.CookTop);
        ovenList1.add(ApplianceType.Range);
        ovenList1.add(ApplianceType.Hood);
        ovenList1.add(ApplianceType.Microwave);

        List<ApplianceType> dishwasherList = new ArrayList<>();
        dishwasherList.add(ApplianceType.Dishwasher);

        // Children are keyed by header text, not by position, so a click is resolved through the
        // header at the tapped group position.
        final HashMap<String, List<ApplianceType>> childrenMap = new HashMap<>();
        childrenMap.put(groupList.get(0), fridgeList);
        childrenMap.put(groupList.get(1), ovenList1);
        childrenMap.put(groupList.get(2), dishwasherList);

        applianceAdapter = new ApplianceListAdapter(this, groupList, childrenMap);
        applianceList.setAdapter(applianceAdapter);
        applianceList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Maps the tapped row back to its type, e.g. group 0 child 2 gives
                // FridgeConnectPlus and group 1 child 5 gives Hood. The type is stored before the
                // next screen starts so that screen can load it.
                ApplianceType appliance = childrenMap.get(groupList.get(groupPosition)).get(childPosition);
                storeSelectedAppliance(getBaseContext(), appliance);
                Intent intent;
                // Cap-touch fridges get their own flow. Range is started for a result so
                // onActivityResult can close this picker, and every other type opens the welcome
                // screen without a result.
                switch (appliance) {
                    case FridgeCapTouch:
                        intent = new Intent(CommissioningSelectApplianceActivity.this, CommissioningFridgeCapTouchMainActivity.class);
                        startActivity(intent);
                        break;
                    case Range:
                        intent = new Intent(CommissioningSelectApplianceActivity.this, CommissioningWelcomeActivity.class);
                        startActivityForResult(intent, 1300);
                        break;
                    default:
                        intent = new Intent(CommissioningSelectApplianceActivity.this, CommissioningWelcomeActivity.class);
                        startActivity(intent);
                        break;
                }
                // Returning false reports the click as not handled, so the list still applies its
                // default child-click handling.
                return false;
            }
        });
        applianceList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Both notifications make the rows redraw. Because false is returned, the list
                // then expands or collapses the group as usual.
                applianceAdapter.notifyDataSetInvalidated();
                applianceAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // The selection (and the Connect Plus flag) is cleared on every entry, so a type picked in an earlier run is never
        // reused.
        storeSelectedAppliance(getBaseContext(), null);
        CommissioningActivity.connectPlus = false;
        // Runs on an AsyncTask thread so the disconnect does not block the UI thread.
        new DisconnectXmppTask().execute(null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Range path uses request 1300. When that screen returns result 48, this picker
        // finishes as well; any other result leaves it open before passing on to super.
        if (requestCode == 1300 && resultCode == 48)
        {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showExitDialog() {
        // A new dialog is built on every call. YES opens the dashboard with fromCommissioning set,
        // and the new-task and clear-task flags drop every activity in the current task, this one
        // included.
        confirmDialog = new ButtonDialog(this,
                R.string.popup_welcome_title,
                R.string.popup_welcome_contents,
                R.string.popup_button_YES,
                R.string.popup_button_NO,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(CommissioningSelectApplianceActivity.this, DashboardActivity.class);
                        intent.putExtra("fromCommissioning", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it asks for confirmation in the same way as the
        // exit icon.
        showExitDialog();
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still open so it does not outlive the destroyed window.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Store selected appliance type
     */
    public static void storeSelectedAppliance(Context context, ApplianceType applianceType) {
        // Sets the static copy first, then saves the name under applianceName. A null type saves
        // an empty string instead, which loadSelectedAppliance treats as nothing stored.
        selectedAppliance = applianceType;
        if (applianceType != null) {
            DataManager.StoreDataToLocal(context, "applianceName", selectedAppliance.name());
        } else {
            DataManager.StoreDataToLocal(context, "applianceName", "");
        }
    }

    /**
     * Get the stored appliance type
     */
    public static ApplianceType loadSelectedAppliance(Context context) {
        // Reads local storage only when the static field is null. A stored name must match an
        // ApplianceType constant or valueOf throws IllegalArgumentException; an empty name leaves
        // the result null.
        if (selectedAppliance == null) {
            String name = DataManager.LoadDataFromLocal(context, "applianceName");
            if (!name.isEmpty()) {
                selectedAppliance = ApplianceType.valueOf(name);
            }
        }
        return selectedAppliance;
    }

    /**
     * All of the work happens in doInBackground, through disconnectXmpp.
     */
    private class DisconnectXmppTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Void result = null;
            result = disconnectXmpp(params);
            return result;
        }

        @Override
        protected void onPostExecute(final Void result) {
            handleResult(result);
        }

        protected Void disconnectXmpp(Void... params) {
            // Checks the connection first, so disconnect is called only on a live session.
            if (XmppManager.getInstance().isConnected()) {
                XmppManager.getInstance().disconnect();
            }
            return null;
        }

        protected void handleResult(final Void result) {
        }
    }
}
