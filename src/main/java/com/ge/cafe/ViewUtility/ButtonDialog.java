/*
 * Presents a non-cancelable two-button MaterialDialog whose text comes from string resources or
 * plain strings, with or without a title, and whose button presses go to the supplied
 * ButtonCallback. Each constructor enlarges the title and content text once the base constructor
 * has set up those views. show() displays the dialog only while the activity that created it is
 * the application's current activity.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;

public class ButtonDialog extends MaterialDialog {
    private String contextName = "";
    public ButtonDialog(final Context context, final int titleStringRes, final int descrStringRes, final int buttonPositiveResId, final int buttonNegativeResId, final MaterialDialog.ButtonCallback listener) {
        super(new MaterialDialog.Builder(context).title(context.getString(titleStringRes))
            .content(context.getString(descrStringRes))
            .positiveText(context.getString(buttonPositiveResId))
            .negativeText(context.getString(buttonNegativeResId))
            .callback(listener)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        // setTextSize(float) uses scaled pixels, so the title becomes 22 sp and the content 19 sp.
        applyTextSizes();
    }

    /**
     * The title-less variant: only content and the two buttons are set.
     */
    public ButtonDialog(final Context context, final int descrStringRes, final int buttonPositiveResId, final int buttonNegativeResId, final MaterialDialog.ButtonCallback listener) {
        super(new MaterialDialog.Builder(context).content(context.getString(descrStringRes))
            .positiveText(context.getString(buttonPositiveResId))
            .negativeText(context.getString(buttonNegativeResId))
            .callback(listener)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        applyTextSizes();
    }

    public ButtonDialog(final Context context, final String titleString, final String description,
                        final String buttonPositiveString, final String buttonNegativeString, final MaterialDialog.ButtonCallback listener) {
        super(new MaterialDialog.Builder(context).title(titleString)
            .content(description)
            .positiveText(buttonPositiveString)
            .negativeText(buttonNegativeString)
            .callback(listener)
            .cancelable(false));

        contextName = context.getClass().getSimpleName();
        applyTextSizes();
    }

    private void applyTextSizes() {
        title.setTextSize(22.0f);
        content.setTextSize(19.0f);
    }

    @Override
    public void show() {
        final String currentActivityName = CafeApplication.getCurrentActivityName();
        // When another activity is current, show() returns without displaying anything and raises
        // no error.
        if(contextName.equals(currentActivityName)) {
            super.show();
        }
    }
}
