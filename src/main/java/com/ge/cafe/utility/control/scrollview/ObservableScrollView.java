package com.ge.cafe.utility.control.scrollview;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that reports every scroll change, plus a settle event once the position
 * stops moving between two polls.
 */
public class ObservableScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrolled(ObservableScrollView view, int x, int y);
        void onScrollSettled(int x, int y);
    }

    private Runnable scrollCheckRunnable;
    private int scrollCheckDelay = 100;
    private int lastScrollX;
    private ScrollListener scrollListener;
    private float pendingScrollPos=0;

    public ObservableScrollView(Context context) {
        super(context);

        startScrollCheck();
    }

    /**
     * Register interest in callbacks on scroll changes.
     *
     * @param scrollListener The class implementing the {@link ScrollListener}
     *                       interface for callbacks.
     */
    public void setOnScrollChangedListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Create a continuous check on scroll changes that eventually "settles" to
     * the nearest position. This is generally used to align the scroll position
     * with a discrete set of values.
     */
    private void startScrollCheck() {
        // Polls every 100 ms. If x did not change since the last poll, it reports settled once and
        // stops. Otherwise it records x and polls again.
        scrollCheckRunnable = new Runnable() {
            public void run() {
                int newPos = getScrollX();
                if ((lastScrollX - newPos) == 0) {
                    if (scrollListener != null) {
                        scrollListener.onScrollSettled(getScrollX(), getScrollY());
                    }
                }
                else {
                    lastScrollX = getScrollX();
                    postDelayed(scrollCheckRunnable, scrollCheckDelay);
                }
            }
        };
    }

    /**
     * @param l Current horizontal scroll origin.
     * @param t Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Fires for every change, including those caused by the snapping smoothScrollBy calls.
            scrollListener.onScrolled(this, l, t);
        }
    }

    /**
     * Explicitely signal that the scroll position should be checked.
     */
    public void checkScrollSettled() {
        lastScrollX = getScrollX();
        // Each call starts a separate polling chain. Calling again while a chain is running adds a
        // second one, and both can report settled.
        postDelayed(scrollCheckRunnable, scrollCheckDelay);
    }
}
