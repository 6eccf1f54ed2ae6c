/*
 * Hosts the settings screens in content_frame, swapping them by position through showFragment and
 * adding each swap to the back stack. The toolbar's navigation button calls onBackPressed, which
 * pops one screen or finishes when only one is left. Each fragment's onResume calls
 * updateNavigationIcon, which shows a cancel icon on the main menu and a back icon elsewhere. Some
 * fragments also call showFieldTrialIndicator to set the indicator's visibility.
 */
package com.ge.cafe.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class SettingsMainActivity extends AppCompatActivity
{
    private String className            = getClass().getSimpleName();
    Toolbar        toolbar              = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_settings);

        // A recreated activity gets back its previous fragment stack; popping once per counted
        // entry discards it before showFragment(0) adds a fresh main menu.
        if (savedInstanceState != null)
        {
            // clear fragment back stack on device rotate
            FragmentManager fm = getSupportFragmentManager();
            for(int i = 0; i < fm.getBackStackEntryCount(); ++i)
            {
                fm.popBackStack();
            }
        }

        // activity toolbar
        this.toolbar = (Toolbar) findViewById(R.id.app_bar_settings);
        this.setSupportActionBar(toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // show the first settings screen
        showFragment(0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    public void showFieldTrialIndicator() {
        TextView ftIndicator = (TextView)this.findViewById(R.id.field_trial_indicator);

        // Both sides are string literals that never match, so as written this branch runs and the
        // indicator is hidden.
        if (!"market".equals("field")) {
            ftIndicator.setVisibility(View.GONE);
        }
        else {
            ftIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The main menu is itself a back stack entry, so popping the only entry would leave
        // content_frame empty; finishing closes settings instead. Example: main then clock gives
        // two entries, back returns to main, and back again finishes.
        if (fragmentManager.getBackStackEntryCount() > 1)
        {
            fragmentManager.popBackStack();
        }
        else
        {
            finish();
        }
    }

    /**
     * Positions are 0 main menu, 1 clock, 2 about, 3 general, 4 help and 5 time zone selection;
     * any other value falls back to the main menu. Each call replaces the current fragment and
     * adds a back stack entry, even when the same screen is shown again.
     */
    public void showFragment(int position)
    {
        ScreenTrackingFragment fragment = null;

        switch(position)
        {
            case 0:
                fragment = new MainSettingsFragment();
                break;

            case 1:
                fragment = new ClockFragment();
                break;

            case 2:
                fragment = new AboutFragment();
                break;

            case 3:
                fragment = new GeneralFragment();
                break;

            case 4:
                fragment = new SettingsHelpFragment();
                break;

            case 5:
                fragment = new FridgeTimezoneFragment();
                break;

            default:
                fragment = new MainSettingsFragment();
        }

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack((String) null).commit();
    }


    // Just update navigation icon
    public void updateNavigationIcon() {
        FragmentManager fm = getSupportFragmentManager();
        // The icon choice depends only on whether the fragment now in content_frame is the main
        // menu.
        Object current = fm.findFragmentById(R.id.content_frame);

        if (current instanceof MainSettingsFragment) {
            toolbar.setNavigationIcon(R.drawable.appliance_menu_cancel);
        } else {
            toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
        }
    }
}
