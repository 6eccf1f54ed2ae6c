/*
 * Connects the activity's eight view fields to views looked up by id under a root view, and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as that root, so
 * it only works once the content view is set. findRequiredViewAsType fails when an id is missing
 * or its view has another type, and the field description string is used in that failure's
 * message.
 */
package com.ge.cafe.commissioning;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningOopsFailedActivity_ViewBinding implements Unbinder {
    private CommissioningOopsFailedActivity target;

    public CommissioningOopsFailedActivity_ViewBinding(CommissioningOopsFailedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningOopsFailedActivity_ViewBinding(CommissioningOopsFailedActivity target, View source) {
        this.target = target;

        // Each lookup assigns straight to a package-visible field of the activity, which is why
        // those fields cannot be private.
        target.oopsTitleText = Utils.findRequiredViewAsType(source, R.id.text_oops_failed_title, "field 'oopsTitleText'", TextView.class);
        target.solidTextView = Utils.findRequiredViewAsType(source, R.id.commissioningoopsfailedSolid, "field 'solidTextView'", TextView.class);
        target.flashTextView = Utils.findRequiredViewAsType(source, R.id.commissioningoopsfailedFlash, "field 'flashTextView'", TextView.class);
        target.upperFlashingImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_upper_image_flashing, "field 'upperFlashingImageView'", ImageView.class);
        target.upperImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_upper_image_back, "field 'upperImageView'", ImageView.class);
        target.lowerFlashingImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_lower_image_flashing, "field 'lowerFlashingImageView'", ImageView.class);
        target.lowerImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_lower_image_back, "field 'lowerImageView'", ImageView.class);
        target.failedContentTextView = Utils.findRequiredViewAsType(source, R.id.text_failed_contents, "field 'failedContentTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        CommissioningOopsFailedActivity target = this.target;
        // The target is cleared before the fields are, so a second unbind call throws instead of
        // silently clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.oopsTitleText = null;
        target.solidTextView = null;
        target.flashTextView = null;
        target.upperFlashingImageView = null;
        target.upperImageView = null;
        target.lowerFlashingImageView = null;
        target.lowerImageView = null;
        target.failedContentTextView = null;
    }
}
