/*
 * Binds the views of CommissioningFlashFailedActivity and routes taps on the help icon, the retry
 * button and the app icon to their handlers. It also resolves the commissioning text colour into
 * an int field. The three clickable views are kept here so that unbind can detach their listeners.
 * unbind clears the target first and throws if it is called again.
 */
package com.ge.cafe.commissioning;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningFlashFailedActivity_ViewBinding implements Unbinder {
    private CommissioningFlashFailedActivity target;

    /**
     * Each of these holds a clickable view only so that unbind can remove its listener.
     */
    private View helpView;
    private View retryView;
    private View appIconView;

    public CommissioningFlashFailedActivity_ViewBinding(CommissioningFlashFailedActivity target) {
        // Uses the decor view as the search root, covering everything in the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningFlashFailedActivity_ViewBinding(final CommissioningFlashFailedActivity target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.commissioningfailedFlashTitle, "field 'titleView'", TextView.class);
        View view;
        // One lookup serves both the field and the click handler, so its error message names both.
        view = Utils.findRequiredView(source, R.id.icomissionOopsQuestion, "field 'helpImageView' and method 'onQuestionClick'");
        // castView checks the type of the view already found instead of looking it up a second
        // time.
        target.helpImageView = Utils.castView(view, R.id.icomissionOopsQuestion, "field 'helpImageView'", ImageView.class);
        helpView = view;
        // The debouncing listener ignores rapid repeat taps, so the dialog is not opened twice.
        helpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuestionClick();
            }
        });
        target.contentView = Utils.findRequiredViewAsType(source, R.id.commissioningfailedFlashContent, "field 'contentView'", TextView.class);

        view = Utils.findRequiredView(source, R.id.comissioningFlashRetryButton, "field 'retryButton' and method 'onClickRetry'");
        target.retryButton = Utils.castView(view, R.id.comissioningFlashRetryButton, "field 'retryButton'", Button.class);
        retryView = view;
        // Debouncing also keeps a double tap from starting two screens or calling finish twice
        // during retry.
        retryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRetry();
            }
        });

        view = Utils.findRequiredView(source, R.id.brillionapp, "field 'appIcon' and method 'onClickDownloadIcon'");
        target.appIcon = Utils.castView(view, R.id.brillionapp, "field 'appIcon'", ImageView.class);
        appIconView = view;
        appIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDownloadIcon();
            }
        });

        // The colour is resolved from the source view's context, the same one its views were
        // inflated from.
        Context context = source.getContext();
        // ContextCompat.getColor resolves the colour on both older and newer API levels, and the
        // activity uses it as a plain int.
        target.commissioningTextColor = ContextCompat.getColor(context, R.color.commissioning_contenttext_color);
    }

    @Override
    public void unbind() {
        CommissioningFlashFailedActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind fails at the check above.
        this.target = null;

        target.titleView = null;
        target.helpImageView = null;
        target.contentView = null;
        target.retryButton = null;
        target.appIcon = null;

        // Removing each listener drops its captured reference to the activity.
        helpView.setOnClickListener(null);
        helpView = null;
        retryView.setOnClickListener(null);
        retryView = null;
        appIconView.setOnClickListener(null);
        appIconView = null;
    }
}
