/*
 * Collects a network name, a security type and a password for a network the user types in, then
 * hands all three to the CommissioningHost and advances the flow. The security type can be picked
 * from a Spinner whose first row is a grey prompt, or from a ListView of seven WifiNetworkInfo
 * entries built by populateNetworkList. Both paths write the same securityType strings. Each input
 * listener updates one of three public flags (networkNameEntered, securitySelected,
 * passwordEntered) and then calls updateNextButton, which enables Next only while all three are
 * true.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.TextStyler;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.commissioning.adapters.WifiNetworkAdapter;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

/*
 * Fragment that lets the user enter the name, security type and password of another network.
 */
public class OtherNetworkFragment extends ScreenTrackingFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach. The Next click calls it without
     * a null check, so it must be a CommissioningHost while the view is shown.
     */
    private CommissioningHost flowCallback;
    private ArrayAdapter<WifiNetworkInfo> networkAdapter;
    private Spinner securitySpinner;
    private EditText passwordInput;
    private EditText networkNameInput;
    private Button nextButton;
    /**
     * Backing list for the security-type ListView. populateNetworkList fills it at indices 0 to 6
     * before the WifiNetworkAdapter below is built from it.
     */
    private ArrayList<WifiNetworkInfo> networkList = new ArrayList<>();
    /**
     * One entry per security type: ssid is the label the list shows, and securityMode is the
     * string copied into securityType when that row is clicked.
     */
    private WifiNetworkInfo noneNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wepNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaAesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaTkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2AesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2TkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2MixedNetwork = new WifiNetworkInfo();
    /**
     * Mode string sent to the host by setSecurityMode. It starts empty, so no type counts as
     * chosen until the spinner or the list sets one of the seven mode strings.
     */
    private String securityType= "";
    /**
     * The three flags that updateNextButton ANDs together. Each starts false, so Next stays
     * disabled until every one has been set true by its listener.
     */
    public boolean networkNameEntered = false;
    public boolean securitySelected = false;
    public boolean passwordEntered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View currentView = inflater.inflate(R.layout.activity_commissioning_other_network, container, false);
        ((TextView) currentView.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_step3_title);

        networkNameInput = (EditText) currentView.findViewById(R.id.commissioning_othernetworkname);
        networkNameInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Any non-empty name counts, even a single space. Because the check runs after
                // every edit, clearing the field disables Next again.
                networkNameEntered = !s.toString().isEmpty();
                updateNextButton();
            }
        });

        // Hides the soft keyboard when the name field loses focus, for example when the spinner
        // requests focus after a selection.
        View.OnFocusChangeListener focusListener = new FocusHideKeyboardListener();
        networkNameInput.setOnFocusChangeListener(focusListener);

        ListView networkListView = (ListView)currentView.findViewById(R.id.commissioning_securitylist);
        this.securitySpinner = (Spinner) currentView.findViewById(R.id.commissioning_othernetwork_security);

        // The switch in securitySelectedListener treats index 0 of this array as the prompt and
        // indices 1 to 7 as Disabled, WEP, WPA AES, WPA TKIP, WPA2 AES, WPA2 TKIP and WPA2 Mixed,
        // in that order.
        String[] NETWORK_SECURITY = getResources().getStringArray(R.array.network_security);
        ArrayAdapter<String> securityAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, NETWORK_SECURITY) {

            private int currentItem = 0;

            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                return styleHeaderItem(position, convertView, parent, getContext(), v, "Select security type");
            }

            // adapter calls the getDropDownView method to get spinner dropdown element
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // The dropdown hides position 0 and position currentItem. Since currentItem stays
                // 0, only the prompt row is hidden.
                View v = super.getDropDownView(position, null, parent);
                return styleSecurityItem(position, convertView, parent, getContext(), v, currentItem);
            }
        };
        // networkList has to be filled before the WifiNetworkAdapter below is built from it.
        populateNetworkList();

        securityAdapter.setDropDownViewResource(R.layout.adapter_security_type_list_view);
        securitySpinner.setAdapter(securityAdapter);

        // Set startup position
        this.securitySpinner.setOnItemSelectedListener(securitySelectedListener);
        // Position 0 is the prompt. For that position the listener skips the switch, so
        // securityType and securitySelected keep their earlier values.
        securitySpinner.setSelection(0);

        this.networkAdapter = new WifiNetworkAdapter(getActivity(), networkList);
        networkListView.setAdapter(networkAdapter);
        networkListView.setOnItemClickListener(new NetworkItemClickListener());

        passwordInput = (EditText) currentView.findViewById(R.id.commissioning_otherpassword);

        passwordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The flag holds while there are five or more characters, so "abcd" does not count.
                passwordEntered = s.toString().length() > 4;
                updateNextButton();
            }
        });

        nextButton = (Button)currentView.findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.commissioning5of5_Button);
        // Starts disabled; only updateNextButton enables it, once all three flags are true.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String networkName = networkNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (password == null) password = "";

                // All three values are handed to the host before goToNextStep(), so the following step can
                // read them.
                flowCallback.setSelectedSsid(networkName);
                flowCallback.setPassphrase(password);
                flowCallback.setSecurityMode(securityType);
                flowCallback.goToNextStep();
            }
        });

        return currentView;
    }

    /*
     * When the fragment is first attached to its containing activity, keep the activity as the
     * CommissioningHost that takes the flow callbacks. If the activity is not a CommissioningHost,
     * flowCallback stays unset.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try{
            this.flowCallback = (CommissioningHost) getActivity();
        } catch(ClassCastException cce) {
        }
    }

    /*
     * Clears the reference to the CommissioningHost object
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.flowCallback = null;
    }

    /**
     * Acts only when the name field loses focus. Gaining focus, or a focus change on any other
     * view, does nothing.
     */
    private class FocusHideKeyboardListener implements View.OnFocusChangeListener  {
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.commissioning_othernetworkname && !hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Handles a click on a row of the security-type list by marking only that row selected and
     * copying its securityMode into securityType.
     */
    public class NetworkItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            // Every row is cleared first, so at most one entry is selected. notifyDataSetChanged
            // then redraws the rows with the new selection.
            for (int i = 0; i < networkAdapter.getCount(); i++) {
                networkAdapter.getItem(i).setSelected(false);
            }
            networkAdapter.getItem(position).setSelected(true);
            networkAdapter.notifyDataSetChanged();
            securitySelected = true;
            // Example: clicking row 2, WPA(AES), sets securityType to WPA_AES_PSK and shows no
            // dialog. passwordEntered is true only if the password already has five or more
            // characters.
            securityType = networkAdapter.getItem(position).getSecurityMode();

            // Open ("Disabled") and WEP types show a warning dialog. Disabled needs no password,
            // so passwordEntered becomes true. Any other type rechecks the password field.
            if (securityType.equals("Disabled") || securityType.equals("WEP")) {
                // pops up dialog warning the user about security issues
                LinkifyDialog myDialog = new LinkifyDialog(getContext(), R.string.popup_OpenNetwork, R.string.popup_OpenNetwork_contents, R.string.popup_button_OK, null);
                myDialog.show();
                if (securityType.equals("Disabled")){
                    passwordEntered = true;
                }
                else {
                    passwordEntered = passwordInput.getText().length() > 4;
                }
            } else {
                passwordEntered = passwordInput.getText().length() > 4;
            }
            updateNextButton();
        }
    }

    /**
     * Handles a spinner pick. Position 0 leaves securityType, securitySelected and the row colour
     * as they were. Positions 1 to 7 map to the same mode strings that populateNetworkList uses.
     */
    private AdapterView.OnItemSelectedListener securitySelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            if (pos != 0)  {
                securitySpinner.requestFocus();
                securitySelected = true;
                // get the color of the title
                int titleColor = getResources().getColor(R.color.commissioning_contenttext_color);
                // change the color of currently selected item to the same color as title
                ((TextView) parent.getChildAt(0)).setTextColor(titleColor);

                // Example: pos 5 sets securityType to WPA2_AES_PSK. Any pos above 7 leaves
                // securityType unchanged.
                switch (pos) {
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
                    default:
                        break;
                } // end of the case statement
            }
            // This also runs for position 0, using the type chosen earlier. So picking the prompt
            // after WEP shows the warning again, and on the first, initial selection the empty
            // type only rechecks the password length.
            if (securityType != null) {

                if (securityType.equals("Disabled") || securityType.equals("WEP")) {
                    // pops up dialog warning the user about security issues
                    LinkifyDialog myDialog = new LinkifyDialog(getContext(), R.string.popup_OpenNetwork, R.string.popup_OpenNetwork_contents, R.string.popup_button_OK, null);
                    myDialog.show();
                }
                // Disabled needs no password. Any other type rechecks the password field.
                if (securityType.equals("Disabled")){
                    passwordEntered = true;
                }
                else {
                    passwordEntered = passwordInput.getText().length() > 4;
                }
                updateNextButton();

            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the seven list entries at indices 0 to 6. Each securityMode matches a string in the
     * spinner's switch, so both selection paths yield the same values.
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
     * Builds a dropdown row. Position 0 and position currentItem become a zero-height, disabled
     * TextView, so they take no visible space. Other positions keep the inflated view, and every
     * row gets TextStyler styling.
     */
    private View styleSecurityItem(int position, View convertView, ViewGroup parent, Context context, View v, int currentItem) {
        if (position == 0 || position == currentItem)  {
            // set height = 0 so the item will not show
            TextView tv = new TextView(context);
            tv.setHeight(0);
            tv.setEnabled(false);
            v = tv;
        } else {
            v = (TextView) v;
        }

        // Turns off the dropdown's vertical scrollbar on every call.
        parent.setVerticalScrollBarEnabled(false);

        TextStyler.applyStyle(getContext(), (TextView) v);

        return v;
    }

    /**
     * Builds the closed spinner's view. Position 0 becomes a new grey TextView with the title
     * after a leading space, and other positions keep the adapter's view. Every view is styled by
     * TextStyler and sized to 18 sp.
     */
    private View styleHeaderItem(int position, View convertView, ViewGroup parent, Context context, View v, String title) {
        if (position == 0) {
            // add blank space before the pre-set title
            TextView tv = new TextView(context);

            tv.setText(" " + title);
            tv.setTextColor(getResources().getColor(R.color.grey));

            v = tv;
        } else {
            v = (TextView) v;
        }

        TextStyler.applyStyle(getContext(), (TextView) v);
        ((TextView)v).setTextSize(18.0f);

        return v;
    }

    /**
     * Example: with a name typed, WPA2_AES_PSK chosen and a four-character password, Next stays
     * disabled; typing a fifth character enables it.
     */
    public void updateNextButton() {
        nextButton.setEnabled((networkNameEntered && securitySelected && passwordEntered) ? true : false);
    }
}
