/*
 * Lists open source licenses, each as a view that opens its license link when tapped. On a tap the
 * handler reads the link from a string resource, parses it into a Uri and starts an ACTION_VIEW
 * intent, which the system hands to an app able to open it. All eleven entries are wired the same
 * way inside onCreateView. onResume asks the host SettingsMainActivity to refresh its navigation
 * icon.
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

public class OpenSourceFragment extends ScreenTrackingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        final View fragmentView = inflater.inflate(R.layout.fragment_settings_open_source, container, false);

        // Lets this fragment take part in the options menu, so it also receives the menu's item
        // selections.
        setHasOptionsMenu(true);

        // The link string is looked up at tap time rather than at setup, so getResources needs the
        // fragment to still be attached when the user taps.
        fragmentView.findViewById(R.id.setting_open_source_license_asmack_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uri.parse does not validate, so the resource text is used as it stands.
                Uri link = Uri.parse(getResources().getString(R.string.asmack_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                // If no installed app can handle the link, startActivity throws
                // ActivityNotFoundException.
                startActivity(linkIntent);
            }
        });

        // Same steps for the floating action button license, read from
        // floating_action_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_floating_action_button_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.floating_action_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the material dialogs license, read from material_dialog_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_material_dialog_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.material_dialog_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the RxAndroid license, read from rxandroid_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_rxandroid_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.rxandroid_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the OkHttp license, read from okhttp_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_okhttp_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.okhttp_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the RxJava license, read from rxjava_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_rxjava_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.rxjava_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the Butter Knife license, read from butterknife_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_butterknife_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.butterknife_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the Mockito license, read from mockito_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_mockito_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.mockito_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the Retrofit license, read from retrofit_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_retrofit_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.retrofit_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the PowerMock license, read from powermock_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_powermock_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.powermock_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        // Same steps for the Glide license, read from glide_license_link.
        fragmentView.findViewById(R.id.setting_open_source_license_glide_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(getResources().getString(R.string.glide_license_link));
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(linkIntent);
            }
        });

        return fragmentView;
    }

    /**
     * The navigation icon is refreshed every time this screen comes back to the front, not only
     * when it is first shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Update navigation icon
        ((SettingsMainActivity) getActivity()).updateNavigationIcon();
    }
}
