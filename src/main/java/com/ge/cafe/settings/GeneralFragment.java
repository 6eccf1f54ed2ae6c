/*
 * Settings screen that lists policy, license, website and product security links, plus an open
 * source attributions row. Each link row opens one fixed web address through the system. The
 * attributions row swaps OpenSourceFragment into the content frame. Like the About and Help
 * screens, this screen turns on the Up arrow, calls showFieldTrialIndicator and refreshes the
 * toolbar icon on resume.
 */
package com.ge.cafe.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class GeneralFragment extends ScreenTrackingFragment
{
    /**
     * Fixed web addresses opened by the link rows below, one per row; the attributions row uses
     * none of them.
     */
    private final String privacyPolicyUrl   = "http://www.vendor.example/privacy/privacy_policy.htm";
    private final String connectedPolicyUrl = "http://www.vendor.example/privacy/privacy_policy_connected.htm";
    private final String licenseUrl         = "http://www.vendor.example/home-energy-manager/end-user-license-agreement.htm";
    private final String geUrl              = "http://m.vendor.example";
    private final String productSecurityUrl = "http://products.vendor.example/product/support-search-content?contentId=36288";

    public GeneralFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Turns on the Up arrow. Taps on it reach the toolbar navigation listener set by
        // SettingsMainActivity, which calls onBackPressed and so returns to the previous screen.
        android.support.v7.app.AppCompatActivity settingsMainActivity = (android.support.v7.app.AppCompatActivity) getActivity();
        settingsMainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setHasOptionsMenu(true);
        ((SettingsMainActivity)getActivity()).showFieldTrialIndicator();

        View view = inflater.inflate(R.layout.fragment_settings_general, container, false);
        // Each link row builds an ACTION_VIEW intent for one fixed URL and hands it to startActivity(). Which
        // app opens the URL is left to the system.
        view.findViewById(R.id.setting_general_ge_appliance_policy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse(privacyPolicyUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.setting_general_connected_data_policy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse(connectedPolicyUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.setting_general_end_user_license_agreement).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse(licenseUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.setting_general_geappliances_com).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse(geUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.setting_general_open_source_attributions).setOnClickListener(new View.OnClickListener()
        {
            // Because the transaction is added to the back stack, the activity's back handling
            // sees more than one entry and returns to this screen instead of finishing.
            @Override
            public void onClick(View v)
            {
                // OpenSourceFragment has no position in SettingsMainActivity.showFragment. It
                // replaces content_frame here directly through getFragmentManager(), using the same chain that
                // showFragment uses.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new OpenSourceFragment()).addToBackStack((String) null).commit();
            }
        });
        view.findViewById(R.id.setting_general_product_security).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse(productSecurityUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Runs on every resume, including the return from OpenSourceFragment through the back stack.
     * The toolbar icon therefore always matches the fragment now shown in content_frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((SettingsMainActivity)getActivity()).updateNavigationIcon();
    }
}
