/*
 * Settings help screen that shows customer service text, rendered from an HTML string resource
 * with tappable links. The phone view is bound through ButterKnife. The screen also turns on the
 * Up arrow, calls showFieldTrialIndicator and refreshes the toolbar icon on resume.
 */
package com.ge.cafe.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class SettingsHelpFragment extends ScreenTrackingFragment
{
    /**
     * SettingsHelpFragment_ViewBinding fills this field when ButterKnife.bind runs, so it stays
     * null until then.
     */
    @BindView(R.id.phone_text)  TextView  phoneText = null;


    public SettingsHelpFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_help, container, false);
        ButterKnife.bind(this, view);

        SettingsMainActivity settingsMainActivity = (SettingsMainActivity) getActivity();

        settingsMainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Html.fromHtml turns the resource's markup into spans, and LinkMovementMethod makes the
        // link spans respond to taps.
        phoneText.setText(Html.fromHtml(getString(R.string.customer_service_call)));
        phoneText.setMovementMethod(LinkMovementMethod.getInstance());

        setHasOptionsMenu(true);
        settingsMainActivity.showFieldTrialIndicator();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsMainActivity)getActivity()).updateNavigationIcon();
    }
}
