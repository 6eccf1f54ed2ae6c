/*
 * ButterKnife binding for SettingsHelpFragment: the constructor finds phone_text in the given view
 * and stores it in the fragment's phoneText field, and unbind sets that field back to null.
 */
package com.ge.cafe.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ge.cafe.R;

public class SettingsHelpFragment_ViewBinding implements Unbinder {
    private SettingsHelpFragment target;

    public SettingsHelpFragment_ViewBinding(SettingsHelpFragment target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a TextView, naming the field in the message.
        target.phoneText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'phoneText'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingsHelpFragment target = this.target;
        // A second call throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneText = null;
    }
}
