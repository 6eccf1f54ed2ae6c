/*
 * Binds the LegacyCardView's title, status label and image views, and builds the four-item key,
 * value and row lists from their ids. It resolves the transparent color and nulls all of these
 * references in unbind(), which may run only once.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class LegacyCardView_ViewBinding implements Unbinder {
    private LegacyCardView target;

    public LegacyCardView_ViewBinding(LegacyCardView target) {
        // The card inflates into itself, so it is also the root searched for the child ids.
        this(target, target);
    }

    public LegacyCardView_ViewBinding(LegacyCardView target, View source) {
        this.target = target;

        target.nickNameView = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickNameView'", TextView.class);
        target.isOnlineText = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'isOnlineText'", TextView.class);
        target.applianceImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_icon, "field 'applianceImage'", ImageView.class);
        // The list holds the views in argument order, so index 0 is status1key and index 3 is
        // status4key; the value and row lists are built the same way.
        target.statusKeyList = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.status1key, "field 'statusKeyList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.status2key, "field 'statusKeyList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.status3key, "field 'statusKeyList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.status4key, "field 'statusKeyList'", TextView.class));
        target.statusValueList = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.status1value, "field 'statusValueList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.status2value, "field 'statusValueList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.status3value, "field 'statusValueList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.status4value, "field 'statusValueList'", TextView.class));
        // Rows are used only as plain Views for visibility, so no type check is done.
        target.statusRows = Utils.listOf(
                Utils.findRequiredView(source, R.id.status1row, "field 'statusRows'"),
                Utils.findRequiredView(source, R.id.status2row, "field 'statusRows'"),
                Utils.findRequiredView(source, R.id.status3row, "field 'statusRows'"),
                Utils.findRequiredView(source, R.id.status4row, "field 'statusRows'"));

        Context context = source.getContext();
        target.transparent = ContextCompat.getColor(context, android.R.color.transparent);
    }

    @Override
    public void unbind() {
        LegacyCardView target = this.target;
        // Clearing target first makes a repeated unbind() throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nickNameView = null;
        target.isOnlineText = null;
        target.applianceImage = null;
        // After this, refreshView would throw a NullPointerException on statusRows, so the card
        // must not be refreshed once unbound.
        target.statusKeyList = null;
        target.statusValueList = null;
        target.statusRows = null;
    }
}
