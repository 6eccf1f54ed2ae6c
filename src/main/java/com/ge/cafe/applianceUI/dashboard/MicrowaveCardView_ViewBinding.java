/*
 * Connects a MicrowaveCardView's view fields to child views found by id under a source view, and
 * clears them again on unbind under Butter Knife's Unbinder contract.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class MicrowaveCardView_ViewBinding implements Unbinder {
  private MicrowaveCardView target;

  public MicrowaveCardView_ViewBinding(MicrowaveCardView target) {
    // The card itself serves as the root for every id lookup.
    this(target, target);
  }

  public MicrowaveCardView_ViewBinding(MicrowaveCardView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // appears in that error.
    target.applianceImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_icon, "field 'applianceImage'", ImageView.class);
    target.textLayout = Utils.findRequiredViewAsType(source, R.id.textArea, "field 'textLayout'", LinearLayout.class);
    target.nickNameView = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickNameView'", TextView.class);
    target.field0TextView = Utils.findRequiredViewAsType(source, R.id.field_0, "field 'field0TextView'", TextView.class);
    target.field1TextView = Utils.findRequiredViewAsType(source, R.id.field_1, "field 'field1TextView'", TextView.class);
    target.field2TextView = Utils.findRequiredViewAsType(source, R.id.field_2, "field 'field2TextView'", TextView.class);
    target.field3TextView = Utils.findRequiredViewAsType(source, R.id.field_3, "field 'field3TextView'", TextView.class);
    target.isOnlineText = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'isOnlineText'", TextView.class);
    target.add30SecondsBtn = Utils.findRequiredViewAsType(source, R.id.add30Seconds, "field 'add30SecondsBtn'", Button.class);

    Context context = source.getContext();
    // The transparent colour is resolved once at bind time. As a plain int, it is left unchanged
    // by unbind.
    target.transparent = ContextCompat.getColor(context, android.R.color.transparent);
  }

  @Override
  public void unbind() {
    MicrowaveCardView target = this.target;
    // A second unbind call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before its fields are cleared, so this binding cannot be used again.
    this.target = null;

    target.applianceImage = null;
    target.textLayout = null;
    target.nickNameView = null;
    target.field0TextView = null;
    target.field1TextView = null;
    target.field2TextView = null;
    target.field3TextView = null;
    target.isOnlineText = null;
    target.add30SecondsBtn = null;
  }
}
