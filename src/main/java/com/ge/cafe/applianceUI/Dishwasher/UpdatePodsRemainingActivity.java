/*
 * Lets the user set a dishwasher's remaining pod count on a 0–200 picker, starting from the
 * "currentPodValue" intent extra. On save, the count is written as a four-digit hex string to
 * attribute "0x301f" of the appliance named by the "SelectedJid" extra through ApplianceRegistry.
 * The count is also returned in the "podsRemaining" result extra before the activity finishes. An
 * XMPP listener is attached only between onResume and onPause, and on each roster update it
 * requests the cache of every available contact.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

public class UpdatePodsRemainingActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private NumberPicker podsPicker;
    private String selectedJid = "";
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
            // Only roster entries whose presence is exactly "available" get a cache request.
            for (XmppRosterResponse zombie : roster) {
                if (zombie.getPresence().equals("available")) {
                    XmppManager.getInstance().requestCache(zombie.getJid());
                }
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse response) {
            //do nothing for now
            if (selectedJid.equals(response.getJid()))
            {
                if (!response.getUri().contains("cache") && response.getMethod().toLowerCase().equals("publish")) {
                }
            }



        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so roster and data callbacks reach this activity
        // only while it is in the foreground.
        XmppManager.getInstance().removeListener(xmppListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XmppManager.getInstance().addListener(xmppListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pods_remaining);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
        String podsRemainingValue = getIntent().getStringExtra("currentPodValue");

        selectedJid = getIntent().getStringExtra("SelectedJid");
        // A missing extra becomes an empty id, so the equals check in the listener and the
        // registry lookups below get a non-null string.
        if (selectedJid == null){
            selectedJid = "";
        }


        if("market".equals("field")) {
            toolbar.setLogo(R.drawable.ic_field_badge);
        }
        // The appliance type becomes the title when it is non-empty; otherwise the registry's type
        // code is shown instead.
        String nickname = ApplianceRegistry.getInstance().getApplianceType(selectedJid);
        if(nickname != null && nickname.length() > 0){
            setTitle(nickname);
        }
        else{
            setTitle(ApplianceRegistry.getInstance().getTypeCode(selectedJid));
        }

        setSupportActionBar(toolbar);
        // The back icon pops one fragment when the back stack holds any; otherwise it closes the
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                else{
                    finish();
                }
            }
        });

        podsPicker = (NumberPicker) findViewById(R.id.podsPicker);
        // The range is 0 to 200, and wrapping is off, so scrolling stops at either end instead of
        // jumping from 200 back to 0.
        podsPicker.setMinValue(0);
        podsPicker.setMaxValue(200);
        podsPicker.setWrapSelectorWheel(false);
        // Throws if the "currentPodValue" extra is missing or not a plain decimal number once
        // trimmed. An empty one (no pod count received yet) starts the picker at 0.
        podsPicker.setValue(podsRemainingValue.trim().isEmpty() ? 0 : Integer.parseInt(podsRemainingValue.trim()));
        // The label appends the raw, untrimmed extra text, not the picker value, so it can differ
        // from the picker when the extra has spaces or is empty.
        String remainingText =  getResources().getText(R.string.pods_approx) + podsRemainingValue;
        ((TextView)findViewById(R.id.pods_remaining_value_txt)).setText(remainingText);


        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String jid = selectedJid;
                // Produces lowercase hex without padding. For example, 26 gives "1a", which pads
                // to "001a", and 200 gives "c8", which pads to "00c8".
                String hexVal = Integer.toString(podsPicker.getValue(), 16);
                hexVal = padWithZeros(hexVal);
                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x301f", hexVal);
                Intent result = new Intent();
                // The result carries the plain int, not the hex string sent to the appliance.
                result.putExtra("podsRemaining", podsPicker.getValue());
                setResult(RESULT_OK, result);
                finish();
            }
        });

    }

    // Left-pads the hex value to four digits
    private String padWithZeros(String currentVal)
    {
        // For example, 0 becomes "0", then "0000". Strings of length 0 or of four or more
        // characters are returned unchanged. With the picker capped at 200, save only ever passes
        // one or two digits.
        switch (currentVal.length())
        {
            case 1:currentVal = "000"+currentVal;
                break;
            case 2:currentVal = "00"+currentVal;
                break;
            case 3:currentVal = "0"+currentVal;
                break;
            default:
                break;
        }
        return currentVal;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes the title into the nick_name_label view; the superclass setTitle is not called.
        TextView titleView = (TextView)findViewById(R.id.nick_name_label);
        titleView.setText(title);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_kitchen_popup, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing finishes the activity, but the call still falls through to the superclass
        // handler.
        if(item.getItemId() == R.id.close)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
