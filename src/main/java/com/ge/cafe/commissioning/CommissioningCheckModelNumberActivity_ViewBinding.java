/*
 * Butter Knife view binding for the model number screen. The constructor finds each view by id,
 * assigns it to the activity's field, and hooks up two listeners: a TextWatcher that sends
 * afterTextChanged to onChangedModelNumber, and a debouncing click listener that calls
 * onClickNextButton. The binding keeps the views and the watcher so unbind can detach the
 * listeners, clear the activity's fields and drop its own references.
 */
package com.ge.cafe.commissioning;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningCheckModelNumberActivity_ViewBinding implements Unbinder {
    private CommissioningCheckModelNumberActivity target;

    private View modelNumberView;
    private TextWatcher modelNumberWatcher;
    private View nextButtonView;

    public CommissioningCheckModelNumberActivity_ViewBinding(CommissioningCheckModelNumberActivity target) {
        // Uses the window's decor view as the root, so the ids are looked up across the activity's
        // whole view tree.
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningCheckModelNumberActivity_ViewBinding(final CommissioningCheckModelNumberActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing; the description text names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.commissioning_check_model_number_edit_text, "field 'modelNumberEditText' and method 'onChangedModelNumber'");
        target.modelNumberEditText = Utils.castView(view, R.id.commissioning_check_model_number_edit_text, "field 'modelNumberEditText'", EditText.class);
        modelNumberView = view;
        // Only afterTextChanged forwards, so the handler sees the complete text after each edit.
        modelNumberWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {
                target.onChangedModelNumber(p0);
            }
        };
        ((TextView) view).addTextChangedListener(modelNumberWatcher);
        view = Utils.findRequiredView(source, R.id.commissioning_check_model_number_next_button, "field 'nextButton' and method 'onClickNextButton'");
        target.nextButton = Utils.castView(view, R.id.commissioning_check_model_number_next_button, "field 'nextButton'", Button.class);
        nextButtonView = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so rapid taps do not start two checks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickNextButton();
            }
        });
    }

    @Override
    public void unbind() {
        CommissioningCheckModelNumberActivity target = this.target;
        // unbind works once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding the views after unbind.
        target.modelNumberEditText = null;
        target.nextButton = null;

        ((TextView) modelNumberView).removeTextChangedListener(modelNumberWatcher);
        modelNumberWatcher = null;
        modelNumberView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
