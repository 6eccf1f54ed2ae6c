/*
 * Lets the user switch up to two ice makers on or off and save the pair as attribute "0x100a" of
 * the appliance named by the host intent's "SelectedJid" extra. refreshStatus reads attributes
 * "0x1007" and "0x100a" from ApplianceRegistry. The flag's enabled and locked fields decide which
 * rows are shown, and the status pair sets each switch. refreshStatus runs when the view is built,
 * and on every XMPP cache update or publish while the fragment is resumed. A switch change by the
 * user enables Save, which writes both values back as one string and leaves the screen.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.FlagInfo;
import com.ge.cafe.appliance.model.StringPair;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

public class FridgeIceMakerFragment extends ScreenTrackingFragment {
    private String tag = FridgeIceMakerFragment.class.getSimpleName();
    /**
     * Index 0 is the row governed by flag.enabled and index 1 the row governed by flag.locked,
     * both in refreshStatus and when saving.
     */
    private LinearLayout[] iceMakerLayouts = new LinearLayout[2];
    private Switch[] iceMakerSwitches = new Switch[2];
    private TextView[] iceMakerNames = new TextView[2];
    private TextView[] iceMakerStatuses = new TextView[2];
    private View divider;
    private Button saveButton = null;
    private boolean updating = false;

    private boolean changed = false;

    /**
     * Added in onResume() and removed in onPause(), so updates arrive only between those calls. Any cache
     * message or publish triggers a full refresh.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse response) {
            if (response.getUri().contains("cache")) {
                refreshStatus();
            } else if (response.getMethod().toLowerCase().equals("publish")) {
                refreshStatus();
            }
        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {

        }
    };

    /**
     * Installed by refreshStatus after it has set the switches, so only changes the user makes
     * afterwards enable Save.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updating) {
                changed = true;
                saveButton.setEnabled(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fridge_ice_maker, container, false);

        saveButton = (Button) v.findViewById(R.id.saveButton);
        iceMakerLayouts[0] = (LinearLayout) v.findViewById(R.id.layoutIceMaker1);
        iceMakerLayouts[1] = (LinearLayout) v.findViewById(R.id.layoutIceMaker2);
        iceMakerNames[0] = (TextView) v.findViewById(R.id.nameIceMaker1);
        iceMakerNames[1] = (TextView) v.findViewById(R.id.nameIceMaker2);
        iceMakerSwitches[0] = (Switch) v.findViewById(R.id.switchIceMaker1);
        iceMakerSwitches[1] = (Switch) v.findViewById(R.id.switchIceMaker2);

        // refreshStatus, which runs at the end of this method, replaces these listeners with
        // checkedListener.
        iceMakerSwitches[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updating) {
                    changed = true;
                    saveButton.setEnabled(true);
                }
            }
        });
        iceMakerSwitches[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updating) {
                    changed = true;
                    saveButton.setEnabled(true);
                }
            }
        });

        iceMakerStatuses[0] = (TextView) v.findViewById(R.id.statusIceMaker1);
        iceMakerStatuses[1] = (TextView) v.findViewById(R.id.statusIceMaker2);

        divider = v.findViewById(R.id.divider);

        // Save stays disabled until the user toggles a switch.
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data1 = "";
                String data2 = "";

                // A shown row sends "01" for on or "00" for off; a hidden row sends "FF".
                if (iceMakerLayouts[0].getVisibility() == View.VISIBLE) {
                    if (iceMakerSwitches[0].isChecked()) {
                        data1 = data1 + "01";
                    } else {
                        data1 = data1 + "00";
                    }
                } else {
                    data1 = "FF";
                }

                if (iceMakerLayouts[1].getVisibility() == View.VISIBLE) {
                    if (iceMakerSwitches[1].isChecked()) {
                        data2 = data2 + "01";
                    } else {
                        data2 = data2 + "00";
                    }
                } else {
                    data2 = "FF";
                }

                // Example: row 0 shown and on with row 1 hidden gives data1 "01" and data2 "FF",
                // so "FF01" is written.
                Intent intent = getActivity().getIntent();
                String selectedJid = intent.getStringExtra("SelectedJid");

                // The second ice maker's value comes first
                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid, "0x100a", data2 + data1);
                // Leaves the screen right after the write call returns.
                getFragmentManager().popBackStack();
            }
        });

        setHasOptionsMenu(true);

        refreshStatus();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swaps the drawer icon for a back arrow while this screen is shown.
        ApplianceMainActivity m = (ApplianceMainActivity) getActivity();
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = m.getDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(false);
        m.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerToggle.setHomeAsUpIndicator(R.drawable.appliance_menu_back);

        XmppManager.getInstance().addListener(xmppListener);

    }

    @Override
    public void onPause() {
        super.onPause();

        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Reads from the registry cache rather than querying the appliance, so it shows whatever the
     * last update stored.
     */
    private void refreshStatus() {

        Intent intent = getActivity().getIntent();
        String selectedJid = intent.getStringExtra("SelectedJid");
        String freezerFlag = "";
        String freezerStatus = "";

        ApplianceRegistry registry = ApplianceRegistry.getInstance();

        freezerFlag = registry.getAttribute(selectedJid, "0x1007");
        freezerStatus = registry.getAttribute(selectedJid, "0x100a");

        FlagInfo flag = (FlagInfo) StatusDecoder.decodeByType("0x1007", freezerFlag);
        StringPair status = (StringPair) StatusDecoder.decodeByType("0x100a", freezerStatus);

        // Each switch's listener is detached before setChecked, so a refresh neither marks the
        // screen changed nor enables Save.
        if (flag.enabled) {
            iceMakerLayouts[0].setVisibility(View.VISIBLE);
            iceMakerSwitches[0].setOnCheckedChangeListener(null);
            // The first status value drives row 0 and the second drives row 1. A switch is on only
            // when its value equals StatusDecoder.on.
            iceMakerSwitches[0].setChecked(status.first.equals(StatusDecoder.on));
            iceMakerStatuses[0].setText(flag.label);
        } else {
            iceMakerLayouts[0].setVisibility(View.GONE);
            iceMakerSwitches[0].setOnCheckedChangeListener(null);
            iceMakerSwitches[0].setChecked(false);
        }

        if (flag.locked) {
            iceMakerLayouts[1].setVisibility(View.VISIBLE);
            iceMakerSwitches[1].setOnCheckedChangeListener(null);
            iceMakerSwitches[1].setChecked(status.second.equals(StatusDecoder.on));
            iceMakerStatuses[1].setText(flag.code);
            divider.setVisibility(View.VISIBLE);
        } else {
            // Row 0 collapses fully when hidden, while row 1 and the divider stay INVISIBLE and
            // keep their space.
            iceMakerLayouts[1].setVisibility(View.INVISIBLE);
            iceMakerSwitches[1].setOnCheckedChangeListener(null);
            iceMakerSwitches[1].setChecked(false);
            divider.setVisibility(View.INVISIBLE);
        }

        // Distinct refrigerator and freezer names appear only when both rows are shown; otherwise
        // both rows get the generic label.
        if (flag.enabled && flag.locked) {
            iceMakerNames[0].setText(getString(R.string.ice_maker_refrigerator));
            iceMakerNames[1].setText(getString(R.string.ice_maker_freezer));
        } else {
            iceMakerNames[0].setText(R.string.ice_maker);
            iceMakerNames[1].setText(R.string.ice_maker);
        }

        iceMakerSwitches[0].setOnCheckedChangeListener(checkedListener);
        iceMakerSwitches[1].setOnCheckedChangeListener(checkedListener);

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
