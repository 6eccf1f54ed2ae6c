/*
 * Shows the settings About screen: the app's version name from the package manager, the device's
 * current Wi-Fi IPv4 address, and a build date formatted from a fixed timestamp. All three values
 * are written once in onCreateView into views of the inflated layout. Each time the screen
 * resumes, it asks SettingsMainActivity to refresh the toolbar icon.
 */
package com.ge.cafe.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends ScreenTrackingFragment
{
    private TextView valueText     = null;


    public AboutFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host to be an AppCompatActivity with a support action bar;
        // SettingsMainActivity installs its toolbar as that bar in onCreate.
        AppCompatActivity settingsMainActivity = (AppCompatActivity) getActivity();
        settingsMainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);

        setHasOptionsMenu(true);
        ((SettingsMainActivity)getActivity()).showFieldTrialIndicator();

        // All three values are filled inside this one try. If getPackageInfo throws
        // NameNotFoundException, none of the three views is filled and they keep their layout
        // defaults.
        try
        {
            Context context = getActivity();
            PackageInfo info = context.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            String version = info.versionName;

            // valueText is reused for each view in turn, so after this method it refers to the
            // build date view.
            valueText = (TextView) view.findViewById(R.id.app_version_value);
            valueText.setText(version);

            String ipAddress = getIpAddressText();

            valueText = (TextView) view.findViewById(R.id.ip_address_value);
            valueText.setText(ipAddress);

            String buildDate = getBuildDateText();

            valueText = (TextView) view.findViewById(R.id.build_date_value);
            valueText.setText(buildDate);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }

        return view;
    }

    /**
     * Reads the Wi-Fi address as an int holding the first octet in its lowest byte, and prints the
     * bytes from low to high. Example: 0x0100A8C0 gives 192.168.0.1. Zero keeps the default
     * 0.0.0.0. Masking each shifted value with 0xff stops the sign bits of a negative int from
     * reaching the top octet.
     */
    @SuppressLint("DefaultLocale")
    private String getIpAddressText()
    {
        FragmentActivity context = getActivity();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();

        String ipText = "0.0.0.0";
        if(ip != 0)
        {
            ipText  = String.format("%d.%d.%d.%d", ip & 0xff,
                                                            ip >> 8 & 0xff,
                                                            ip >> 16 & 0xff,
                                                            ip >> 24 & 0xff);
        }
        return ipText;
    }

    /**
     * Formats a fixed millisecond timestamp as abbreviated month, day and four-digit year, using
     * the default locale and time zone; any exception leaves the empty string.
     */
    @SuppressLint("SimpleDateFormat")
    private String getBuildDateText()
    {
        String buildDate = "";
        Date timeStamp = new Date(1533268351847L);
        try
        {
            SimpleDateFormat simple = new SimpleDateFormat("MMM d yyyy");
            buildDate = simple.format(timeStamp);
        }
        catch (Exception e)
        {
        }
        return buildDate;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsMainActivity)getActivity()).updateNavigationIcon();
    }

}
