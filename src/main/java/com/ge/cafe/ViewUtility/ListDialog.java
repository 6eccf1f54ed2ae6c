/*
 * Builds a single-choice list MaterialDialog from a string-array resource, with a positive button
 * and the choice reported to the supplied callback, and shows it only while the creating activity
 * is current.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;

public class ListDialog extends MaterialDialog{
    private String contextName = "";

    public ListDialog(final Context context, final int titleId, final int itemsListId, final int selectedItem,
                      final int positiveButtonTextId, final MaterialDialog.ListCallbackSingleChoice listener) {
        super(new MaterialDialog.Builder(context).title(context.getString(titleId))
                        .items(context.getResources().getTextArray(itemsListId))
                        .positiveText(context.getString(positiveButtonTextId))
                        .itemsCallbackSingleChoice(selectedItem >= context.getResources().getTextArray(itemsListId).length ? context.getResources().getTextArray(itemsListId).length - 1 :
                                selectedItem, listener)
        );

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
