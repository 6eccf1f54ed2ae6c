/*
 * Fills MicrowaveProductInfoFragment's six TextView fields from the inflated layout by resource ID
 * and nulls them again on unbind. findRequiredViewAsType throws when a view is missing or has the
 * wrong type, so a layout lacking any of these IDs fails at bind time, not later.
 */
package com.ge.cafe.applianceUI.microwave;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class MicrowaveProductInfoFragment_ViewBinding implements Unbinder {
    private MicrowaveProductInfoFragment target;

    public MicrowaveProductInfoFragment_ViewBinding(MicrowaveProductInfoFragment target, View source) {
        this.target = target;

        target.textApplianceType = Utils.findRequiredViewAsType(source, R.id.textApplianceType, "field 'textApplianceType'", TextView.class);
        target.textNickName = Utils.findRequiredViewAsType(source, R.id.textNickName, "field 'textNickName'", TextView.class);
        target.textViewModelNumber = Utils.findRequiredViewAsType(source, R.id.textModelNumber, "field 'textViewModelNumber'", TextView.class);
        target.textViewSerialNumber = Utils.findRequiredViewAsType(source, R.id.textSerialNumber, "field 'textViewSerialNumber'", TextView.class);
        target.textViewSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.textSoftwareVersion, "field 'textViewSoftwareVersion'", TextView.class);
        target.textViewWiFiNumber = Utils.findRequiredViewAsType(source, R.id.textWiFiModuleVersion, "field 'textViewWiFiNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        MicrowaveProductInfoFragment target = this.target;
        // Unbinding works once: target is cleared first, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed view tree.
        target.textApplianceType = null;
        target.textNickName = null;
        target.textViewModelNumber = null;
        target.textViewSerialNumber = null;
        target.textViewSoftwareVersion = null;
        target.textViewWiFiNumber = null;
    }
}
