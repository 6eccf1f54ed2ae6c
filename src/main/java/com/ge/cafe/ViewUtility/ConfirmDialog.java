/*
 * Builds a MaterialDialog with a title and message from string resources plus a text input row
 * whose result goes to the given InputCallback, and shows it only while the creating activity is
 * current.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;

public class ConfirmDialog extends MaterialDialog {
    private String contextName = "";

    public ConfirmDialog(final Context context, final int titleId, final int messageId, final int checkboxPromptResId, final int customViewId, final int iconId,
                         final int positiveButtonTextId, final String tag, final boolean checked, final MaterialDialog.InputCallback listener) {
        // inputRange receives its three int arguments as they are, while the title, content,
        // positive text and input text are resolved through context.getString, so those ids must
        // name string resources.
        super(new MaterialDialog.Builder(context).title(context.getString(titleId))
            .content(context.getString(messageId))
            .inputRange(0, checkboxPromptResId, customViewId)
            .positiveText(context.getString(iconId))
            .input(context.getString(positiveButtonTextId), tag, checked, listener));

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
        if(contextName.equals(currentActivityName)) {
            super.show();
        }
    }
}
