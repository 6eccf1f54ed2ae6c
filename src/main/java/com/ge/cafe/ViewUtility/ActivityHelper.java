package com.ge.cafe.ViewUtility;

import android.app.Activity;

import com.ge.cafe.R;

/**
 * Screen-to-screen transitions of the step-by-step flows: moving on slides the new screen in from
 * the right, going back slides it in from the left.
 */
public class ActivityHelper {

    /**
     * Call right after the screen is started (in onCreate) to animate its arrival.
     */
    public static void applyForwardTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    /**
     * Call right after going back (after finish or onBackPressed), or in onCreate of a screen
     * reopened by going back.
     */
    public static void applyBackwardTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }
}
