/*
 * Shows the home-network choice step, made up of help-icon text, a single-choice list of Wi-Fi
 * networks and a refresh button. Building the view asks the host to show the network list, but
 * rows appear only when setNetworks installs an adapter and the row click listener. A row tap
 * marks that network as the only selected one and stores its SSID and security mode in the host.
 * It then branches: the Other row goes to manual entry, WEP shows a dialog that advances on OK, an
 * open network asks for confirmation before jumping to step 12 with an empty passphrase, and any
 * other mode advances directly. The host is taken from the activity in onAttach and cleared in
 * onDetach.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.commissioning.adapters.WifiNetworkAdapter;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

/**
 * Relies on host being set by onAttach, which runs before onCreateView, because onCreateView calls
 * host.showNetworkList().
 */
public class NetworkListFragment extends ScreenTrackingFragment {

    //Variables
    private CommissioningHost host;

    /**
     * Replaced on every setNetworks call. The click listener reads rows from whichever adapter is
     * current, so click positions refer to the latest list.
     */
    private ArrayAdapter<WifiNetworkInfo> networkAdapter;
    private ListView networkList;


    /////////////////////////////////////////////////////
    //Lifecycle
    /////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater
                .inflate(R.layout.activity_commissioning_home_network_list, container, false);

        //Set the title text
        ((TextView) rootView.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_step3_title);


        String textContent = getResources().getString(R.string.commissioning_captouch_step3_network_list_content);
        SpannableString content = new SpannableString(textContent);

        //Image
        Drawable createImgDrawable = getResources().getDrawable(R.drawable.img_commissioningimages_help48);
        createImgDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        // As on the other help texts, the first '@' is the one character covered by both the icon
        // and the click span. For "Choose @" the index is 7 and the range is [7,8).
        int stringIndex = textContent.indexOf('@');
        ImageSpan imgSpan = new ImageSpan(createImgDrawable, ImageSpan.ALIGN_BASELINE);
        content.setSpan(imgSpan, stringIndex, stringIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new LinkifyDialog(getActivity(), R.string.popup_HomeNetwork,
                        R.string.popup_HomeNetwork_contents, R.string.popup_button_OK, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes ClickableSpan's default underline so that no line is drawn under the
                // icon.
                ds.setUnderlineText(false);
            }

        };
        content.setSpan(span, stringIndex, stringIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView question = (TextView) rootView.findViewById(R.id.commissioning_question);
        question.setText(content);
        // Without LinkMovementMethod, taps on the icon would not reach the ClickableSpan.
        question.setMovementMethod(LinkMovementMethod.getInstance());


        networkList = (ListView) rootView.findViewById(R.id.commissioning_list);
        // On ACTION_DOWN the parent is blocked from intercepting touches, so the whole gesture
        // goes to the list; ACTION_UP lifts the block again.
        networkList.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The event is passed to the list's own onTouchEvent by hand and true is returned.
                // The listener therefore consumes every touch itself, while scrolling and item
                // clicks still work through the forwarded call.
                return true;
            }
        });

        // Single choice mode; the selected flag on each WifiNetworkInfo is cleared and set in
        // NetworkClickListener.
        networkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // networkList is assigned above this call, so a setNetworks that arrives during it finds
        // the list ready.
        host.showNetworkList();


        rootView.findViewById(R.id.commissioning_button_refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refresh only asks the host for a new request; the rows change only on the next
                // setNetworks call.
                host.startNetworkListRequest();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The activity must implement CommissioningHost: on a failed cast the exception is
            // caught and host stays null.
            host = (CommissioningHost) getActivity();
        } catch (ClassCastException Ex) {
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }



    /////////////////////////////////////////////////
    //Public Functions
    /////////////////////////////////////////////////

    public void setNetworks(ArrayList<WifiNetworkInfo> networks) {
        // Must run after onCreateView, which assigns networkList. Each call builds a new adapter
        // instead of updating the old one and attaches a new click listener with it.
        networkAdapter = new WifiNetworkAdapter(getActivity(), networks);
        networkList.setAdapter(networkAdapter);
        networkList.setOnItemClickListener(new NetworkClickListener());
    }

    /**
     * An inner class, so it reads networkAdapter and host from the enclosing fragment at the time
     * of each click.
     */
    public class NetworkClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //clear selected from others
            for (int i = 0; i < networkAdapter.getCount(); i++) {
                // Every row is cleared first so that exactly one item carries the selected flag.
                // Tapping row 2 after row 0 resets row 0 and then sets row 2.
                networkAdapter.getItem(i).setSelected(false);
            }
            //set new selected
            networkAdapter.getItem(position).setSelected(true);

            // Redraws the rows so the change in selection becomes visible.
            networkAdapter.notifyDataSetChanged();

            String ssid = networkAdapter.getItem(position).getSsid();
            String security = networkAdapter.getItem(position).getSecurityMode();
            // The SSID and security mode are stored before the branch. Every path therefore leaves
            // them set in the host, including the Other row and Cancel on the open-network dialog.
            host.setSelectedSsid(ssid);
            host.setSecurityMode(security);

            // ssid and security must be non-null here. The "Other" row (add_network_other) sends the
            // user to manual entry at step 11.
            if (ssid.equals(getString(R.string.add_network_other))) {
                host.showStep(11, true);
            } else {
                // Mode strings are compared exactly and with case sensitivity. Only "WEP" and
                // "Disabled" get dialogs, and any other value goes straight to the next step.
                if (security.equals("WEP")) {
                    // Shows the open-network title with the WEP text; only the positive button
                    // advances.
                    new LinkifyDialog(getContext(), R.string.popup_OpenNetwork,
                            R.string.popup_WEPNetwork_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            host.goToNextStep();
                        }
                    }).show();
                } else if (security.equals("Disabled")) {
                    // Open network: no password needed
                    new ButtonDialog(getContext(), R.string.popup_OpenNetwork,
                            R.string.popup_NonSecureNetwork_contents, R.string.popup_button_OK, R.string.Cancel, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // An open network needs no password, so an empty passphrase is stored
                            // and the flow jumps to step 12 instead of calling goToNextStep.
                            host.setPassphrase("");
                            host.showStep(12, true);
                        }

                        // Cancel does nothing, so the user stays on the list while the chosen SSID
                        // and mode remain stored in the host.
                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    }).show();
                } else {
                    host.goToNextStep();
                }
            }
        }
    }

}
