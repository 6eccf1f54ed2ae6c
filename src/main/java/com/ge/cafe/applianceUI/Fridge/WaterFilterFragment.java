/*
 * Shows the water filter status for the appliance in the "SelectedJid" intent extra, along with an
 * instruction image and order link chosen by the mode value of attribute "0x1019".
 * refreshFilterState reads both values once when the view is created. While the fragment is
 * resumed, it runs again whenever the XMPP listener sees a cache or publish response. setStatus
 * colours the status text and shows or hides the expired image.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.ModeValue;
import com.ge.cafe.appliance.model.TextValue;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

public class WaterFilterFragment extends ScreenTrackingFragment {
    private ImageView expiredImage;

    private ImageView instructionImage;
    private TextView statusText;
    private TextView orderFilterLink;

    /**
     * The listener is added in onResume and removed in onPause, so refreshes only happen between
     * those calls.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            if (xmppDataResponse.getUri().contains("cache") ||
                    xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                refreshFilterState();
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fridge_water_filter, container, false);

        orderFilterLink = (TextView) view.findViewById(R.id.link_order_filter);
        // Setting the following line in any layer of text view is required for making links clickable
        orderFilterLink.setMovementMethod(LinkMovementMethod.getInstance());

        statusText = (TextView)view.findViewById(R.id.textStatus);
        expiredImage = (ImageView)view.findViewById(R.id.imgFridgeExpired);
        instructionImage = (ImageView) view.findViewById(R.id.img_waterfilter_instruction);

        setHasOptionsMenu(true);

        // This runs before onResume registers the listener, so the screen has values on its first
        // display.
        refreshFilterState();

        return view;
    }

    private void refreshFilterState() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        ApplianceRegistry state = ApplianceRegistry.getInstance();
        // The cast must match the type StatusDecoder returns for "0x1009", or a ClassCastException
        // is thrown.
        TextValue filterStatus = (TextValue) StatusDecoder.decodeByType("0x1009", state.getAttribute(jid, "0x1009"));
        // Read through StatusDecoder.decode with the jid, unlike the status above, which decodes
        // the raw value taken from ApplianceRegistry.
        ModeValue freshSelection = (ModeValue) StatusDecoder.decode(jid, "0x1019");

        setStatus(filterStatus.value);

        // Values 0 and 1 select the rpwfe image and link. Every other value selects the mwf ones.
        switch (freshSelection.value) {
            case 0:
            case 1:
                instructionImage.setImageResource(R.drawable.img_waterfilter_instruction);
                orderFilterLink.setText(R.string.link_order_filter_rpwfe);
                break;
            default:
                instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_mwf);
                orderFilterLink.setText(R.string.link_order_filter_mwfp);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ApplianceMainActivity activity = (ApplianceMainActivity)getActivity();
        android.support.v7.app.ActionBarDrawerToggle toolbar = activity.getDrawerToggle();
        toolbar.setDrawerIndicatorEnabled(false);
        // Unlike the temperature screen, home-as-up is enabled here, with the back drawable as its
        // indicator.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setHomeAsUpIndicator(R.drawable.appliance_menu_back);

        // Removed again in onPause().
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Only an exact match with StatusDecoder.fridgeGood hides the expired image and uses the
     * dashboard_appliance_off colour. Any other text shows the image in dashboard_appliance_on. In
     * both cases the status text is shown as given.
     */
    private void setStatus(String status) {
        if(status.equals(StatusDecoder.fridgeGood)) {
            expiredImage.setVisibility(View.GONE);
            statusText.setText(status);
            statusText.setTextColor( getResources().getColor(R.color.dashboard_appliance_off));
        }
        else {
            expiredImage.setVisibility(View.VISIBLE);
            statusText.setTextColor( getResources().getColor(R.color.dashboard_appliance_on));
            statusText.setText(status);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_fridge, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the selection to other handlers.
        return false;
    }
}
