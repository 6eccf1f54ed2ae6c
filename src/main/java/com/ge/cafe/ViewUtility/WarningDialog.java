/*
 * Shows a non-cancelable two-button MaterialDialog headed by a warning icon held to the library's
 * default icon size, with larger title and content text, and displays it only while the creating
 * activity is the current one.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;

public class WarningDialog extends MaterialDialog {
    private String contextName = "";

    public WarningDialog(final Context context, final String titleString, final String description,
                        final String buttonPositiveString, final String buttonNegativeString, final MaterialDialog.ButtonCallback listener) {
        // Button presses go to the given ButtonCallback, and because cancelable is false, back
        // presses do not close the dialog.
        super(new MaterialDialog.Builder(context).iconRes(R.drawable.ic_warning).limitIconToDefaultSize()
                .title(titleString)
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
        if(contextName.equals(currentActivityName)) {
            super.show();
        }
    }
}
