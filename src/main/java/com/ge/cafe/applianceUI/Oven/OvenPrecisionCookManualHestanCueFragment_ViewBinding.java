/*
 * Binds the manual precision-cook fragment's picker, scroll views, labels and recipe container
 * from its layout. It also wires the start button to onClickStart and the edit icon to
 * onEditStart. The constructor must find every id, otherwise binding fails with an exception that
 * names the field. unbind nulls all ten fields, detaches both click listeners, and throws if it is
 * called again.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.utility.control.scrollview.ScrollingValuePickerForHestanCue;

public class OvenPrecisionCookManualHestanCueFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private OvenPrecisionCookManualHestanCueFragment target;

    /**
     * Kept only so that unbind can remove the click listeners from these two views.
     */
    private View startButtonView;
    private View editButtonView;

    public OvenPrecisionCookManualHestanCueFragment_ViewBinding(OvenPrecisionCookManualHestanCueFragment target, View source) {
        this.target = target;

        // Each lookup checks both presence and class, so a layout change that alters a view's type
        // breaks binding here rather than later.
        target.scrollViewArea = Utils.findRequiredViewAsType(source, R.id.scrollViewArea, "field 'scrollViewArea'", RelativeLayout.class);
        target.scrollingValuePicker = Utils.findRequiredViewAsType(source, R.id.myScrollingValuePicker, "field 'scrollingValuePicker'", ScrollingValuePickerForHestanCue.class);
        target.backgroundImageScroll = Utils.findRequiredViewAsType(source, R.id.backgroundImageScroll, "field 'backgroundImageScroll'", ImageView.class);
        target.scrollview1 = Utils.findRequiredViewAsType(source, R.id.scrollview1, "field 'scrollview1'", ScrollView.class);
        target.horizontalScroll1 = Utils.findRequiredViewAsType(source, R.id.horizontalScroll1, "field 'horizontalScroll1'", HorizontalScrollView.class);
        // The start button is both a field and a click source, so one lookup serves both, with a
        // message that names both.
        View btnStart = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'onClickStart'");
        target.btn_start = Utils.castView(btnStart, R.id.btn_start, "field 'btn_start'", Button.class);
        this.startButtonView = btnStart;
        // The debounced listener ignores a second tap until the main thread runs again, so one tap
        // starts one cook.
        btnStart.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickStart();
            }
        });
        target.idTemperatureUnit = Utils.findRequiredViewAsType(source, R.id.idTemperatureUnit, "field 'idTemperatureUnit'", TextView.class);
        target.temperatureDisplayText = Utils.findRequiredViewAsType(source, R.id.temperatureDisplayText, "field 'temperatureDisplayText'", TextView.class);
        // Like the start button, the edit icon is found once and used for both the field and the
        // click listener.
        View imageEdit = Utils.findRequiredView(source, R.id.imageEdit, "field 'imageEdit' and method 'onEditStart'");
        target.imageEdit = Utils.castView(imageEdit, R.id.imageEdit, "field 'imageEdit'", ImageView.class);
        this.editButtonView = imageEdit;
        // Debouncing keeps a double tap from pushing two edit screens.
        imageEdit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditStart();
            }
        });
        // This is the container into which the fragment places its recipe child fragment.
        target.recipeFrameLayout = Utils.findRequiredViewAsType(source, R.id.child_recipe_fragment_container, "field 'recipeFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        OvenPrecisionCookManualHestanCueFragment target = this.target;
        // A repeated unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.scrollViewArea = null;
        target.scrollingValuePicker = null;
        target.backgroundImageScroll = null;
        target.scrollview1 = null;
        target.horizontalScroll1 = null;
        target.btn_start = null;
        target.idTemperatureUnit = null;
        target.temperatureDisplayText = null;
        target.imageEdit = null;
        target.recipeFrameLayout = null;
        // Listeners are detached before the references are dropped, so stale views no longer call
        // into the fragment.
        this.startButtonView.setOnClickListener(null);
        this.startButtonView = null;
        this.editButtonView.setOnClickListener(null);
        this.editButtonView = null;
    }
}
