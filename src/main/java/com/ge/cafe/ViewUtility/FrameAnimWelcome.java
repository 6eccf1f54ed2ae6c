/*
 * Builds a welcome animation by inflating a layout into this LinearLayout and keeping its icon,
 * three rings and three lines. setAnimating sets the appliance icon from the stored appliance
 * selection, then either shows the rings with a shared infinite rotation or hides them.
 * startLineAnimation separately reveals the lines and starts a shared infinite translation. The
 * lines start hidden, and nothing in this class hides them again once started.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;

public class FrameAnimWelcome extends LinearLayout {

    ImageView ring1,ring2,ring3;
    ImageView line1,line2,line3;
    ImageView applianceIcon;

    Animation translateAnim;
    Animation rotateAnim;

    public FrameAnimWelcome(Context context) {
        super(context);
        inflateViews(context, null);
    }

    public FrameAnimWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context, attrs);
    }

    public FrameAnimWelcome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context, attrs);
    }

    public void inflateViews(Context context, AttributeSet attrs){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the inflated children through it.
        View childView = layoutInflater.inflate(R.layout.include_anim_welcome, this, true);
        applianceIcon = (ImageView) childView.findViewById(R.id.imageView2);

        ring1 = (ImageView) childView.findViewById(R.id.anim_welcome_ring1);
        ring2 = (ImageView) childView.findViewById(R.id.anim_welcome_ring2);
        ring3 = (ImageView) childView.findViewById(R.id.anim_welcome_ring3);

        line1 = (ImageView) childView.findViewById(R.id.anim_welcome_line1);
        line2 = (ImageView) childView.findViewById(R.id.anim_welcome_line2);
        line3 = (ImageView) childView.findViewById(R.id.anim_welcome_line3);

        // Kept hidden until startLineAnimation.
        line1.setVisibility(GONE);
        line2.setVisibility(GONE);
        line3.setVisibility(GONE);

        // Each animation is loaded once and shared by all three rings or all three lines, so they
        // move in step.
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.infinite_rotate);
        translateAnim = AnimationUtils.loadAnimation(context, R.anim.infinite_translate);

    }

    public void setAnimating(boolean animating){
        // The icon is chosen again on every call; an appliance type with no case leaves the
        // previous image in place.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(this.getContext())) {
            case FridgeLCD:
            case FridgeCapTouch:
            case FridgeConnectPlus:
                applianceIcon.setImageResource(R.drawable.img_commissioning_ani_fridge);
                break;
            case Dishwasher:
                applianceIcon.setImageResource(R.drawable.dishwasher_icon);
                break;
            case OvenLCD:
            case Knob:
            case Touch:
            case Range:
                applianceIcon.setImageResource(R.drawable.img_commissioning_ani_oven);
                break;
            case Hood:
                applianceIcon.setImageResource(R.drawable.hood_icon);
                break;
            case Microwave:
                applianceIcon.setImageResource(R.drawable.img_commissioning_ani_microwave);
                break;
            case CookTop:
                applianceIcon.setImageResource(R.drawable.img_cooktop_icon);
                break;
        }


        // This runs after the icon is set, so calling with false still refreshes the icon.
        if(animating){
            ring1.setVisibility(VISIBLE);
            ring2.setVisibility(VISIBLE);
            ring3.setVisibility(VISIBLE);
            ring1.startAnimation(rotateAnim);
            ring2.startAnimation(rotateAnim);
            ring3.startAnimation(rotateAnim);
        } else {
            ring1.setVisibility(GONE);
            ring2.setVisibility(GONE);
            ring3.setVisibility(GONE);
        }
    }

    public void startLineAnimation(){
        line1.setVisibility(VISIBLE);
        line2.setVisibility(VISIBLE);
        line3.setVisibility(VISIBLE);

        line1.startAnimation(translateAnim);
        line2.startAnimation(translateAnim);
        line3.startAnimation(translateAnim);
    }


}
