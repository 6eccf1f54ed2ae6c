/*
 * Fills the settings fragment's two containers and two switches from the layout. It also routes a
 * click on each switch to its handler method on the fragment. The two switch views are also kept
 * in soundsView and lockControlView so unbind can remove their click listeners. Any missing or
 * wrongly typed view throws at bind time.
 */
package com.ge.cafe.applianceUI.microwave;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class MicrowaveProductSettingsFragment_ViewBinding implements Unbinder {
    private MicrowaveProductSettingsFragment target;

    private View soundsView;
    private View lockControlView;

    public MicrowaveProductSettingsFragment_ViewBinding(final MicrowaveProductSettingsFragment target, View source) {
        this.target = target;

        target.soundsContainer = Utils.findRequiredViewAsType(source, R.id.microwave_setting_product_sounds_container, "field 'soundsContainer'", LinearLayout.class);
        target.lockControlContainer = Utils.findRequiredViewAsType(source, R.id.microwave_setting_product_lock_control_container, "field 'lockControlContainer'", LinearLayout.class);

        // One view lookup serves both as the switch field and as the click target for
        // onClickSoundsSwitch.
        View view = Utils.findRequiredView(source, R.id.microwave_product_settings_sounds, "field 'soundsSwitch' and method 'onClickSoundsSwitch'");
        target.soundsSwitch = Utils.castView(view, R.id.microwave_product_settings_sounds, "field 'soundsSwitch'", Switch.class);
        soundsView = view;
        // DebouncingOnClickListener lets a click through only when none is already being handled,
        // so rapid repeat taps do not each send a value.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSoundsSwitch();
            }
        });

        view = Utils.findRequiredView(source, R.id.microwave_product_settings_lock_control, "field 'lockControlSwitch' and method 'onClickLockControlSwitch'");
        target.lockControlSwitch = Utils.castView(view, R.id.microwave_product_settings_lock_control, "field 'lockControlSwitch'", Switch.class);
        lockControlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLockControlSwitch();
            }
        });
    }

    @Override
    public void unbind() {
        MicrowaveProductSettingsFragment target = this.target;
        // Unbinding works once: target is cleared first, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.soundsContainer = null;
        target.lockControlContainer = null;
        target.soundsSwitch = null;
        target.lockControlSwitch = null;

        // The click listeners are removed so the retained views no longer call into the fragment
        // after unbinding.
        soundsView.setOnClickListener(null);
        soundsView = null;
        lockControlView.setOnClickListener(null);
        lockControlView = null;
    }
}
