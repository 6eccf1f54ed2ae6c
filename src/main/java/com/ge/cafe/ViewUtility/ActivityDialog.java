/*
 * Shows a non-cancelable MaterialDialog with a title, a message and an indeterminate progress
 * spinner, built from resource ids or plain strings, and records the creating context's class name
 * so show() can check it.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;

public class ActivityDialog extends MaterialDialog {

    private String contextName = "";

    public ActivityDialog(final Context context, final int titleResourceId, final int messageResourceId) {
        super(new MaterialDialog.Builder(context).title(titleResourceId)
            .content(messageResourceId).progress(true, 0).cancelable(false));

        contextName = context.getClass().getSimpleName();
    }

    public ActivityDialog(final Context context, final String titleText, final String messageText) {
        super(new MaterialDialog.Builder(context).title(titleText)
            .content(messageText).progress(true, 0).cancelable(false));

        contextName = context.getClass().getSimpleName();
    }

    @Override
    public void show() {
        final String currentActivityName = CafeApplication.getCurrentActivityName();
        // When the names differ, for example after the user has moved to another activity, show()
        // does nothing; dismiss() has no such check.
        if(contextName.equals(currentActivityName)) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
