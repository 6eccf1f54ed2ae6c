/*
 * Connects CommissioningDishSelectActivity to its layout. It fills three view fields and sends
 * taps on the yes and no buttons to onYesClicked and onNoClicked. The button views are not kept on
 * the activity, only in this binding, so that unbind can remove their listeners. As in every such
 * binding, unbind throws if it is called after the target has already been cleared.
 */
package com.ge.cafe.commissioning;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningDishSelectActivity_ViewBinding implements Unbinder {
    private CommissioningDishSelectActivity target;

    /**
     * Only the click listeners need these buttons; the activity holds no field for either one.
     */
    private View yesButtonView;
    private View noButtonView;

    public CommissioningDishSelectActivity_ViewBinding(CommissioningDishSelectActivity target) {
        // Delegates with the decor view, so ids anywhere in the activity's window can be found.
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningDishSelectActivity_ViewBinding(final CommissioningDishSelectActivity target, View source) {
        this.target = target;

        // Throws at bind time if the id is absent or the view is not a TextView, instead of
        // failing later on first use.
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.commissioning_text_title, "field 'textTitle'", TextView.class);
        target.circleImage = Utils.findRequiredViewAsType(source, R.id.commissioning_circle_image, "field 'circleImage'", ImageView.class);
        target.textContent = Utils.findRequiredViewAsType(source, R.id.commissioning_text_content, "field 'textContent'", TextView.class);

        View view;
        // The description mentions only the method, because the activity binds this button solely
        // for its click.
        view = Utils.findRequiredView(source, R.id.commissioning_button_yes, "method 'onYesClicked'");
        yesButtonView = view;
        // Debouncing ignores a second quick tap, so the next screen is not started twice.
        yesButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onYesClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.commissioning_button_no, "method 'onNoClicked'");
        noButtonView = view;
        noButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNoClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CommissioningDishSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a repeated unbind fail with the exception above instead of
        // working on a cleared activity.
        this.target = null;

        target.textTitle = null;
        target.circleImage = null;
        target.textContent = null;

        // Detaching the listeners drops their captured reference to the activity.
        yesButtonView.setOnClickListener(null);
        yesButtonView = null;
        noButtonView.setOnClickListener(null);
        noButtonView = null;
    }
}
