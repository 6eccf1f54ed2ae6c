/*
 * Connects the fragment to its inflated layout: the constructor looks up each required view by id,
 * stores it in the fragment's fields and attaches debounced click listeners that call
 * onNestStructureNextClicked, onSignInClicked and onNestStructureBackClicked. unbind reverses
 * this, nulling the fields and removing the listeners; it may run only once, since a second call
 * finds target cleared and throws.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenNestFragment_ViewBinding implements Unbinder {
    private OvenNestFragment target;

    /**
     * The clickable views are kept here so unbind can still remove their listeners after the
     * fragment's fields are nulled.
     */
    private View nextButtonView;

    private View signInButtonView;

    private View backButtonView;

    public OvenNestFragment_ViewBinding(final OvenNestFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is absent or the view has another type; the
        // quoted text names the field in that failure.
        target.layoutSignIn = Utils.findRequiredViewAsType(source, R.id.layout_nest_signin, "field 'layoutSignIn'", LinearLayout.class);
        target.layoutControlContent = Utils.findRequiredViewAsType(source, R.id.layout_nest_control_content, "field 'layoutControlContent'", LinearLayout.class);
        target.layoutControl = Utils.findRequiredViewAsType(source, R.id.layout_nest_control, "field 'layoutControl'", LinearLayout.class);
        target.layoutStructure = Utils.findRequiredViewAsType(source, R.id.layout_nest_structure, "field 'layoutStructure'", LinearLayout.class);
        target.numberPickerNestStructure = Utils.findRequiredViewAsType(source, R.id.oven_nest_structure_picker, "field 'numberPickerNestStructure'", NumberPicker.class);
        // The Next button is both a field and a click target, so it is looked up once, cast for
        // the field, and reused for the listener.
        view = Utils.findRequiredView(source, R.id.button_nest_structure_next, "field 'buttonNextNestStructure' and method 'onNestStructureNextClicked'");
        target.buttonNextNestStructure = Utils.castView(view, R.id.button_nest_structure_next, "field 'buttonNextNestStructure'", Button.class);
        nextButtonView = view;
        
        // DebouncingOnClickListener drops a click that follows another too quickly, so a double
        // tap does not start two submissions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNestStructureNextClicked();
            }
        });
        
        target.textNestStructure = Utils.findRequiredViewAsType(source, R.id.nest_structure_text, "field 'textNestStructure'", TextView.class);
        target.nestFeatureDescriptionListView = Utils.findRequiredViewAsType(source, R.id.netsDescriptionList, "field 'nestFeatureDescriptionListView'", ListView.class);

        view = Utils.findRequiredView(source, R.id.button_nest_sign_in, "method 'onSignInClicked'");
        signInButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSignInClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.nest_structure_back, "method 'onNestStructureBackClicked'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNestStructureBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        OvenNestFragment target = this.target;
        // Clearing target first is what lets this guard reject a repeated call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutSignIn = null;
        target.layoutControlContent = null;
        target.layoutControl = null;
        target.layoutStructure = null;
        target.numberPickerNestStructure = null;
        target.buttonNextNestStructure = null;
        target.textNestStructure = null;
        target.nestFeatureDescriptionListView = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        signInButtonView.setOnClickListener(null);
        signInButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
