/*
 * Shows a one-button MaterialDialog whose content text has web addresses and phone numbers turned
 * into links, built from string resources, plain strings or a SpannableString. Every constructor
 * sets cancelability from the callback: the dialog can be cancelled only when no callback was
 * passed. show() checks both the current activity name and whether the activity is finishing,
 * while showDialog() skips both checks.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;

public class LinkifyDialog extends MaterialDialog {
    private String contextName = "";

    public LinkifyDialog(final Context context, final int titleStringRes, final int descrStringRes, final int buttonResId, final MaterialDialog.ButtonCallback callback) {
        super(new MaterialDialog.Builder(context).title(context.getString(titleStringRes))
            .content(context.getString(descrStringRes))
            .positiveText(context.getString(buttonResId))
            .callback(callback)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        applyTextStyle();
        // This replaces the builder's cancelable(false), so the final setting depends only on
        // whether a callback was passed.
        if (callback == null) {
            setCancelable(true);
        }
        else {
            setCancelable(false);
        }
    }

    public LinkifyDialog(final Context context, final int descrStringRes, final int buttonResId, final MaterialDialog.ButtonCallback callback) {
        super(new MaterialDialog.Builder(context).content(context.getString(descrStringRes))
            .positiveText(context.getString(buttonResId))
            .callback(callback)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        applyTextStyle();
        if (callback == null) {
            setCancelable(true);
        }
        else {
            setCancelable(false);
        }
    }

    public LinkifyDialog(final Context context, final SpannableString content, final String buttonString, final MaterialDialog.ButtonCallback callback) {
        super(new MaterialDialog.Builder(context).content(content)
            .positiveText(buttonString)
            .callback(callback)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        applyTextStyle();
        if (callback == null) {
            setCancelable(true);
        }
        else {
            setCancelable(false);
        }
    }

    public LinkifyDialog(final Context context, final String titleString, final String description, final String buttonString, final MaterialDialog.ButtonCallback callback) {
        super(new MaterialDialog.Builder(context).title(titleString)
            .content(description)
            .positiveText(buttonString)
            .callback(callback)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        applyTextStyle();

        if (callback == null) {
            setCancelable(true);
        }
        else {
            setCancelable(false);
        }
    }


    private void applyTextStyle() {
        title.setTextSize(22.0f);
        content.setTextSize(19.0f);

        // Links are found in the text the base constructor already put in the content view, and
        // only web URLs and phone numbers are matched.
        Linkify.addLinks(content, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        final int linkTextColor = Color.parseColor("#2f6699");
        content.setLinkTextColor(linkTextColor);
    }

    @Override
    public void show() {
        final String currentActivityName = CafeApplication.getCurrentActivityName();
        // Unlike the other dialogs here, show() also does nothing while CafeApplication reports
        // the activity as finishing.
        if(contextName.equals(currentActivityName) && !CafeApplication.isActivityFinishing()) {
            super.show();
        }
    }

    /**
     * Calls the base show() directly, so neither the activity-name check nor the finishing check
     * applies.
     */
    public void showDialog(){
        super.show();
    }
}
