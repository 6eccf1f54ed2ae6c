package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be switched so it no longer responds to swipes, using its view tag as the
 * switch.
 */
public class BlockableViewPager extends ViewPager{

    private static final Boolean blockedFlag = true;
    private static final Boolean unblockedFlag = false;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean originalResult;
        // Only no tag or a tag equal to Boolean false counts as unblocked. Any other tag value,
        // including the one block() sets, takes the blocked path.
        if(isUnblocked()){
            originalResult = super.onInterceptTouchEvent(event);
        } else {
            // While blocked, move events are never intercepted. Other events
            // still reach the pager's own touch handling, but false is always returned so children
            // keep the gesture.
            originalResult = (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE) && super.onInterceptTouchEvent(event);
            if(originalResult){
                super.onTouchEvent(event);
            }
            originalResult = false;
        }
        return originalResult;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // The same rule applies here: while blocked, move events are refused, so the pager cannot
       // be dragged between pages.
       return isUnblocked() ? super.onTouchEvent(event) : ((MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE) && super.onTouchEvent(event));
    }

    private boolean isUnblocked() {
        Object tag = getTag();
        return tag == null || unblockedFlag.equals(tag);
    }



    /**
     * Nothing in this class unblocks again; that takes setTag(false).
     */
    public void block() {
        setTag(blockedFlag);
    }

}
