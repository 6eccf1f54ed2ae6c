/*
 * Connects the temperature edit fragment to its layout. It stores the temperature field and the
 * unit label, forwards keyboard editor actions to onEditorAction, and sends start-button clicks to
 * onClickStart. The two listened-to views are kept in fields so that unbind can detach their
 * listeners. A second unbind throws.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenPrecisionCookManualHestanCueEditFragment_ViewBinding implements Unbinder {
    private OvenPrecisionCookManualHestanCueEditFragment target;

    private View temperatureView;
    private View startView;

    public OvenPrecisionCookManualHestanCueEditFragment_ViewBinding(OvenPrecisionCookManualHestanCueEditFragment target, View source) {
        this.target = target;

        // A single lookup serves both the field and the editor listener, and castView then checks
        // that the view is an EditText.
        View view = Utils.findRequiredView(source, R.id.temperatureText, "field 'temperatureText' and method 'onEditorAction'");
        target.temperatureText = Utils.castView(view, R.id.temperatureText, "field 'temperatureText'", EditText.class);
        this.temperatureView = view;
        ((TextView)view).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                        // The fragment's boolean is returned unchanged, so the fragment decides
                        // whether the action is consumed.
                        return target.onEditorAction(p0, p1, p2);
                    }
                });
        target.idTemperatureUnit = Utils.findRequiredViewAsType(source, R.id.idTemperatureUnit, "field 'idTemperatureUnit'", TextView.class);
        this.startView = Utils.findRequiredView(source, R.id.btn_start, "method 'onClickStart'");
        // The debouncing listener ignores further clicks until the main thread runs again, which
        // limits double taps that would start cooking twice.
        this.startView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickStart();
            }
        });
    }

    @Override
    public void unbind() {
        OvenPrecisionCookManualHestanCueEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.temperatureText = null;
        target.idTemperatureUnit = null;
        ((TextView)this.temperatureView).setOnEditorActionListener(null);
        this.temperatureView = null;
        this.startView.setOnClickListener(null);
        this.startView = null;
    }
}
