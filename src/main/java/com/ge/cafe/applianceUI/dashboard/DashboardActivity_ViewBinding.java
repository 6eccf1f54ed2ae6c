/*
 * Connects a DashboardActivity to its views. The constructor finds the toolbar, the appliance list
 * and the scan button by id and stores them in the activity's fields. It also attaches debounced
 * click listeners that call scanToCook() and addAppliance(), and resolves the transparent color.
 * unbind() reverses this exactly once: it clears the view fields and detaches both listeners, and
 * a second call throws.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

public class DashboardActivity_ViewBinding implements Unbinder {
    private DashboardActivity target;

    /**
     * These references are kept only so unbind() can detach the click listeners.
     */
    private View scanToCookView;
    private View addCardView;

    public DashboardActivity_ViewBinding(DashboardActivity target) {
        // The window's decor view is used as the search root, so the activity's content must
        // already be set. Otherwise the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public DashboardActivity_ViewBinding(final DashboardActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);
        target.listCardAppl = Utils.findRequiredViewAsType(source, R.id.listCardAppliance, "field 'listCardAppl'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.scanToCook, "field 'scanToCook' and method 'scanToCook'");
        target.scanToCook = Utils.castView(view, R.id.scanToCook, "field 'scanToCook'", FloatingActionButton.class);
        scanToCookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.scanToCook();
            }
        });
        // addCardAppliance has no field on the activity; only its click handler is wired.
        view = Utils.findRequiredView(source, R.id.addCardAppliance, "method 'addAppliance'");
        addCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addAppliance();
            }
        });

        Context context = source.getContext();
        target.transparent = ContextCompat.getColor(context, R.color.transparent);
    }

    @Override
    public void unbind() {
        DashboardActivity target = this.target;
        // Clearing target first makes any later unbind() call fail fast instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.listCardAppl = null;
        target.scanToCook = null;

        // The anonymous listeners capture the activity, so removing them stops the views from
        // holding a reference to it. The transparent int is left as it is.
        scanToCookView.setOnClickListener(null);
        scanToCookView = null;
        addCardView.setOnClickListener(null);
        addCardView = null;
    }
}
