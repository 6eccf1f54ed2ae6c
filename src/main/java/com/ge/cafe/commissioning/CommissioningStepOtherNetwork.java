/*
 * Runs the screen where the user types a network name, picks a security type and enters a
 * password, then hands all three back to the calling activity as a result. A security type can be
 * chosen either from the spinner (positions 1–7 after a hint at 0) or from the list of seven
 * WifiNetworkInfo entries, and both listeners write the same securityType and securityChosen
 * fields. Three flags, ssidEntered, securityChosen and passwordValid, are recomputed by the text
 * watchers and selection listeners, and updateConnectButton enables Connect only when all three
 * are true. Picking "Disabled" or "WEP" shows a warning dialog, and "Disabled" marks the password
 * as valid without checking the field.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.TextStyler;
import com.ge.cafe.commissioning.adapters.WifiNetworkAdapter;
import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

public class CommissioningStepOtherNetwork extends Activity {
    private final String tag = CommissioningStepOtherNetwork.class.getSimpleName();

    @BindView(R.id.commissioning_text_title) TextView titleView;
    @BindView(R.id.commissioning_othernetworkname) EditText otherNetEditView;
    @BindView(R.id.commissioning_button_next) Button connectButton;
    @BindView(R.id.commissioning_securitylist) ListView securityListView;
    @BindView(R.id.commissioning_othernetwork_security) Spinner securitySpinner;
    @BindView(R.id.commissioning_otherpassword) EditText passwordEditView;

    /**
     * Seven security choices shown in securityListView through wifiAdapter; populateNetworkList
     * fixes their order, which matches spinner positions 1–7 shifted down by one.
     */
    private ArrayList<WifiNetworkInfo> networkList = new ArrayList<WifiNetworkInfo>();
    /**
     * Each entry's ssid is only the label shown in the list; its securityMode is the value copied
     * into securityType when the entry is clicked.
     */
    private WifiNetworkInfo noneNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wepNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaAesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaTkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2AesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2TkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2MixedNetwork = new WifiNetworkInfo();
    private ArrayAdapter<WifiNetworkInfo> wifiAdapter;

    /**
     * Security mode string returned as the "securityType" extra. It stays empty until a real
     * choice is made, and the spinner or the list, whichever was used last, decides its value.
     */
    private String securityType = "";

    /**
     * The three flags gating the Connect button. They are public and are read only through
     * updateConnectButton.
     */
    public boolean ssidEntered = false;
    public boolean securityChosen = false;
    public boolean passwordValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_other_network);
        // Binding must follow setContentView, because the views are looked up in the window's
        // content and a missing required view makes the binding throw.
        ButterKnife.bind(this);
        ActivityHelper.applyForwardTransition(this);

        // Title depends on the appliance stored by the appliance-selection step; any other type
        // keeps the layout's own title.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Dishwasher:
            case Knob:
            case Touch:
            case Range:
            case FridgeConnectPlus:
                titleView.setText(R.string.commissioning5of5_Title);
                break;
            case FridgeLCD:
            case Hood:
                titleView.setText(R.string.commissioningE3of3_Title);
                break;
            default:
                break;
        }

        connectButton.setText(R.string.commissioning5of5_Button);
        // Starts disabled because none of the three flags is set yet.
        connectButton.setEnabled(false);

        // Only the network-name field gets this listener, so the keyboard is hidden only when that
        // field loses focus.
        FocusChangeListener focusListener = new FocusChangeListener();
        otherNetEditView.setOnFocusChangeListener(focusListener);

        //Set layout for security spinner
        String[] dropdownItem = getResources().getStringArray(R.array.network_security);
        ArrayAdapter<String> securityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dropdownItem) {
            // Fixed at 0, the same index as the hint, so both checks in createSecurityItemView end
            // up hiding only the first row.
            private int hiddenPosition = 0;

            @Override
            public View getDropDownView(final int position, View recycled, final ViewGroup parent) {
                // Passing null instead of the recycled view makes super inflate a fresh row each
                // time; that fresh view is what visible rows return.
                View view = super.getDropDownView(position, null, parent);
                return createSecurityItemView(position, recycled, parent, getContext(), view, hiddenPosition);
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The closed spinner shows this hint in grey while position 0 is selected.
                return createHintView(position, convertView, parent, getContext(), view, "Select security type");
            }
        };
        // Fills networkList before wifiAdapter is built from it, so the list opens with all seven
        // entries.
        populateNetworkList();
        securityAdapter.setDropDownViewResource(R.layout.adapter_security_type_list_view);
        securitySpinner.setAdapter(securityAdapter);
        securitySpinner.setOnItemSelectedListener(securityItemSelectedListener);
        // Selecting the hint fires the listener with position 0: securityType stays "", the
        // password is rechecked and the button is refreshed, but securityChosen stays false, so
        // Connect remains disabled.
        securitySpinner.setSelection(0);

        //Set layout for security list view
        wifiAdapter = new WifiNetworkAdapter(this, networkList);
        securityListView.setAdapter(wifiAdapter);
        securityListView.setOnItemClickListener(new NetworkItemClickListener());

    }

    /**
     * Called once from onCreate; a second call would append seven more entries, because add only
     * inserts and never replaces.
     */
    private void populateNetworkList() {
        noneNetwork.setSsid("None");
        noneNetwork.setSecurityMode("Disabled");
        networkList.add(0, noneNetwork);
        wepNetwork.setSsid("WEP");
        wepNetwork.setSecurityMode("WEP");
        networkList.add(1, wepNetwork);
        wpaAesNetwork.setSsid("WPA(AES)");
        wpaAesNetwork.setSecurityMode("WPA_AES_PSK");
        networkList.add(2, wpaAesNetwork);
        wpaTkipNetwork.setSsid("WPA(TKIP)");
        wpaTkipNetwork.setSecurityMode("WPA_TKIP_PSK");
        networkList.add(3, wpaTkipNetwork);
        wpa2AesNetwork.setSsid("WPA2(AES)");
        wpa2AesNetwork.setSecurityMode("WPA2_AES_PSK");
        networkList.add(4, wpa2AesNetwork);
        wpa2TkipNetwork.setSsid("WPA2(TKIP)");
        wpa2TkipNetwork.setSecurityMode("WPA2_TKIP_PSK");
        networkList.add(5, wpa2TkipNetwork);
        wpa2MixedNetwork.setSsid("WPA2(Mixed)");
        wpa2MixedNetwork.setSecurityMode("WPA2_MIXED_PSK");
        networkList.add(6, wpa2MixedNetwork);
    }

    /**
     * In the open dropdown, position 0 is replaced by a new zero-height, disabled TextView, so the
     * hint cannot be picked as a security type. Other positions return the freshly inflated row
     * styled by TextStyler.
     */
    private View createSecurityItemView(int position, View convertView, ViewGroup parent, Context context, View recycled, int hiddenPosition) {
        TextView spinnerItem = (position == 0 || position == hiddenPosition)
                ? new TextView(context) : (TextView) recycled;
        if (position == 0 || position == hiddenPosition) {
            spinnerItem.setHeight(0);
            spinnerItem.setEnabled(false);
        }
        parent.setVerticalScrollBarEnabled(false);
        TextStyler.applyStyle(this, spinnerItem);
        return spinnerItem;
    }

    /**
     * For the closed spinner, position 0 becomes a new TextView holding the hint with a leading
     * space in grey. Other positions reuse the adapter's view showing the chosen string, and both
     * get text size 18.
     */
    private View createHintView(int position, View convertView, ViewGroup parent, Context context, View recycled, String hint) {
        TextView spinnerItem = position == 0
                ? new TextView(context)
                : (TextView) recycled;
        if (position == 0) {
            spinnerItem.setText(" " + hint);
            spinnerItem.setTextColor(getResources().getColor(R.color.grey));
        }
        TextStyler.applyStyle(this, spinnerItem);
        spinnerItem.setTextSize(18.0f);
        return spinnerItem;
    }

    public void updateConnectButton() {
        connectButton.setEnabled(ssidEntered && securityChosen && passwordValid);
    }

    /**
     * Runs only while the button is enabled. The typed password is returned even for "Disabled",
     * where it may be empty.
     */
    @OnClick(R.id.commissioning_button_next) void onClickConnectButton() {
        String newSSID = otherNetEditView.getText().toString();
        String password = this.passwordEditView.getText().toString();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("ssid", newSSID);
        returnIntent.putExtra("securityType", this.securityType);
        returnIntent.putExtra("password", password);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @OnTextChanged(value = R.id.commissioning_othernetworkname, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onOtherNetworkNameEdited(Editable editable) {
        // Any non-empty text counts, including text made only of spaces.
        ssidEntered = !editable.toString().isEmpty();
        updateConnectButton();
    }

    @OnTextChanged(value = R.id.commissioning_otherpassword, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onPasswordEdited(Editable editable) {
        final int PASS_MIN_LENGTH = 4;
        // Strictly greater than 4, so five characters are needed: "abcd" is invalid and "abcde"
        // valid. This runs for every security type, so typing two characters after choosing
        // "Disabled" sets passwordValid back to false.
        this.passwordValid = editable.toString().length() > PASS_MIN_LENGTH;
        updateConnectButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the reverse animation replaces the default one for the closing
        // activity.
        ActivityHelper.applyBackwardTransition(this);
    }

    private class NetworkItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clears every other entry's selected mark so at most one row shows as chosen after
            // the refresh.
            for (int i = 0; i < wifiAdapter.getCount(); ++i) {
                boolean selected =  i == position;
                WifiNetworkInfo item = wifiAdapter.getItem(i);
                item.setSelected(selected);
            }
            wifiAdapter.notifyDataSetChanged();
            // Does not touch the spinner, so the spinner may still show a different type than the
            // one now in securityType.
            securityChosen = true;
            securityType = wifiAdapter.getItem(position).getSecurityMode();
            // Open and WEP networks show the same warning dialog. Only "Disabled" counts as valid
            // without a password, since there is none to enter.
            if (securityType.equals("Disabled") || securityType.equals("WEP")){
                LinkifyDialog linkDialog = new LinkifyDialog(CommissioningStepOtherNetwork.this, R.string.popup_OpenNetwork, R.string.popup_OpenNetwork_contents,
                        R.string.popup_button_OK, null);
                linkDialog.show();
                if (securityType.equals("Disabled")) {
                    passwordValid = true;
                }
                else {
                    onPasswordEdited(passwordEditView.getText());
                }
            }
            else {
                onPasswordEdited(passwordEditView.getText());
            }
            updateConnectButton();
        }
    }

    private AdapterView.OnItemSelectedListener securityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            // Position 0 is the hint, so nothing is assigned and securityType keeps its previous
            // value.
            if (position != 0) {
                CommissioningStepOtherNetwork.this.securitySpinner.requestFocus();
                securityChosen = true;
                int color = CommissioningStepOtherNetwork.this.getResources().getColor(R.color.commissioning_contenttext_color);
                ((TextView) parent.getChildAt(0)).setTextColor(color);
                switch (position) {
                    case 1:
                        securityType = "Disabled";
                        break;
                    case 2:
                        securityType = "WEP";
                        break;
                    case 3:
                        securityType = "WPA_AES_PSK";
                        break;
                    case 4:
                        securityType = "WPA_TKIP_PSK";
                        break;
                    case 5:
                        securityType = "WPA2_AES_PSK";
                        break;
                    case 6:
                        securityType = "WPA2_TKIP_PSK";
                        break;
                    case 7:
                        securityType = "WPA2_MIXED_PSK";
                        break;
                }
            }
            // The dialog check repeats what the list listener does, so choosing "Disabled" or
            // "WEP" in either place gives the same warning.
            if (securityType != null) {
                if (securityType.equals("Disabled") || securityType.equals("WEP")){
                    LinkifyDialog linkDialog = new LinkifyDialog(CommissioningStepOtherNetwork.this, R.string.popup_OpenNetwork, R.string.popup_OpenNetwork_contents,
                            R.string.popup_button_OK, null);
                    linkDialog.show();
                }
                // For any type other than "Disabled", passwordValid is rechecked against the field,
                // so a valid password typed earlier still counts.
                if (securityType.equals("Disabled")) {
                    passwordValid = true;
                }
                else {
                    onPasswordEdited(passwordEditView.getText());
                }
                updateConnectButton();
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean focused) {
            // Only the network-name field is registered with this listener; other ids fall through
            // with no effect.
            switch (view.getId()) {
                case R.id.commissioning_othernetworkname:
                    if (!focused) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    break;
            }
        }
    }
}
