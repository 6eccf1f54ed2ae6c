package com.ge.cafe.settings;

import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class SettingsMainActivity extends android.support.v7.app.e
{
    private String className            = getClass().getSimpleName();
    Toolbar        toolbar              = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_settings);

        if (savedInstanceState != null)
        {
            // clear fragment back stack on device rotate
            n fm = f();
            for(int i = 0; i < fm.d(); ++i)
            {
                fm.b();
            }
        }

        // activity toolbar
        this.toolbar = (Toolbar) findViewById(R.id.app_bar_settings);
        this.a(toolbar);
        // Navigation taps go through onBackPressed, so the toolbar arrow and the system back key
        // follow the same rule.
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

        // These two literals never match, so the indicator is always set to GONE. The layout must
        // contain field_trial_indicator, or setVisibility throws NullPointerException.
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
        n fragmentManager = f();
        if (fragmentManager.d() > 1)
        {
            fragmentManager.b();
        }
        else
        {
            finish();
        }
    }

    /**
     * Callers pass 1 clock, 2 about, 3 general and 4 help from MainSettingsFragment, and 5 time
     * zone from ClockFragment. Any other value, including 0, shows MainSettingsFragment.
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

        n           fm = f();
        // Every call builds a new fragment instance and replaces whatever is in content_frame.
        fm.a().b(R.id.content_frame, fragment).a((String) null).c();
    }


    // Just update navigation icon
    public void updateNavigationIcon() {
        n fm = f();
        Object current = fm.a(R.id.content_frame);

        // Only MainSettingsFragment gets the cancel icon. Every other screen gets the back icon,
        // including OpenSourceFragment, which showFragment never creates.
        if (current instanceof MainSettingsFragment) {
            toolbar.setNavigationIcon(R.drawable.appliance_menu_cancel);
        } else {
            toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
        }
    }
}
