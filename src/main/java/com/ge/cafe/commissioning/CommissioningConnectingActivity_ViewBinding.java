/*
 * Wires views from the inflated layout into the fields of CommissioningConnectingActivity and
 * routes taps on the next button to its onClickOk, then undoes all of it in unbind. The
 * one-argument constructor searches the window's decor view, and the two-argument constructor does
 * the lookups. Each required lookup throws if its id is missing or the view has the wrong type.
 * unbind may run only once, because a second call finds target already null and throws.
 */
package com.ge.cafe.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningConnectingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, which makes a later unbind call detectable as a repeat.
     */
    private CommissioningConnectingActivity target;

    /**
     * Kept so that unbind can detach the click listener it installed.
     */
    private View nextButtonView;

    public CommissioningConnectingActivity_ViewBinding(CommissioningConnectingActivity target) {
        // Delegates with the decor view so that lookups cover the activity's whole content
        // hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningConnectingActivity_ViewBinding(final CommissioningConnectingActivity target, View source) {
        this.target = target;

        target.stepLayout = Utils.findRequiredView(source, R.id.layout_threestep, "field 'stepLayout'");
        target.animationView = Utils.findRequiredView(source, R.id.comissionconnect_anim, "field 'animationView'");
        target.title = Utils.findRequiredViewAsType(source, R.id.comissionconnecting, "field 'title'", TextView.class);
        target.commissioningContentView = Utils.findRequiredViewAsType(source, R.id.comissionconnectcontent, "field 'commissioningContentView'", TextView.class);
        target.secondStepView = Utils.findRequiredViewAsType(source, R.id.text_step2, "field 'secondStepView'", TextView.class);

        View view;
        // The description names both the field and the method, so a missing view reports both
        // users of the id in its error.
        view = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'okButton' and method 'onClickOk'");
        target.okButton = Utils.castView(view, R.id.commissioning_button_next, "field 'okButton'", Button.class);
        nextButtonView = view;
        // The debouncing listener drops rapid repeat taps, so onClickOk is not run twice for a
        // double tap.
        nextButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        CommissioningConnectingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so a second unbind hits the check above and
        // throws.
        this.target = null;

        target.stepLayout = null;
        target.animationView = null;
        target.title = null;
        target.commissioningContentView = null;
        target.secondStepView = null;
        target.okButton = null;

        // Removing the listener releases the anonymous listener's reference to the activity.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
