/*
 * Binds the ImprovedCardView's child views by id into its fields and resolves the transparent
 * color from the source's context. unbind() nulls the view fields exactly once and throws if
 * called again.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class ImprovedCardView_ViewBinding implements Unbinder {
    private ImprovedCardView target;

    public ImprovedCardView_ViewBinding(ImprovedCardView target) {
        // The card inflates its layout into itself, so the card is its own search root.
        this(target, target);
    }

    public ImprovedCardView_ViewBinding(ImprovedCardView target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type, and the
        // quoted field name appears in the message.
        target.applianceImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_icon, "field 'applianceImage'", ImageView.class);
        target.textLayout = Utils.findRequiredViewAsType(source, R.id.textArea, "field 'textLayout'", LinearLayout.class);
        target.nickNameView = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickNameView'", TextView.class);
        target.field0TextView = Utils.findRequiredViewAsType(source, R.id.field_0, "field 'field0TextView'", TextView.class);
        target.field1TextView = Utils.findRequiredViewAsType(source, R.id.field_1, "field 'field1TextView'", TextView.class);
        target.field2TextView = Utils.findRequiredViewAsType(source, R.id.field_2, "field 'field2TextView'", TextView.class);
        target.field3TextView = Utils.findRequiredViewAsType(source, R.id.field_3, "field 'field3TextView'", TextView.class);
        target.isOnlineText = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'isOnlineText'", TextView.class);

        Context context = source.getContext();
        target.transparent = ContextCompat.getColor(context, android.R.color.transparent);
    }

    @Override
    public void unbind() {
        ImprovedCardView target = this.target;
        // A second unbind() throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are cleared; the transparent color value stays set.
        target.applianceImage = null;
        target.textLayout = null;
        target.nickNameView = null;
        target.field0TextView = null;
        target.field1TextView = null;
        target.field2TextView = null;
        target.field3TextView = null;
        target.isOnlineText = null;
    }
}
