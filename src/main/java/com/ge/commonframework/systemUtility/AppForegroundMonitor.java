/*
 * Tracks whether the app as a whole is in the foreground through the activity lifecycle events of
 * the one shared instance that register hooks into the Application. Resume marks the app
 * foreground and cancels any pending background check; pause schedules a check 500 ms later that
 * marks it background only if no activity resumed meanwhile. Activities implementing
 * ForegroundListener join the listener list when created, leave it when destroyed, and are told of
 * each transition.
 */
package com.ge.commonframework.systemUtility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Detect if app goes from foreground to background and vice versa.
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundMonitor instance;

    private boolean isForeground = false;
    private boolean isPaused = true;

    /**
     * new Handler() binds to the Looper of the thread that creates the singleton, so getInstance
     * or register must first run on a thread with a Looper, normally the main thread; the delayed
     * background check then runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingBackgroundTask;

    private static Activity currentActivity = null;

    public static AppForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new AppForegroundMonitor();
        }
        return instance;
    }

    public static void register(Application application) {
        if (instance == null) {
            instance = new AppForegroundMonitor();
        }
        application.registerActivityLifecycleCallbacks(instance);
    }

    /**
     * Monitors the app foreground-background state change.
     */
    public interface ForegroundListener {
        /**
         * Callback triggered when app goes to foreground.
         */
        void onForeground();

        /**
         * Callback triggered when app goes to background.
         */
        void onBackground();
    }

    private List<ForegroundListener> listeners = new ArrayList<>();

    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        if (activity instanceof ForegroundListener) {
            listeners.add((ForegroundListener) activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;

        // Only a background-to-foreground transition notifies: if A pauses and B resumes 200 ms
        // later, the pending check is cancelled, wasBackground is false and no listener hears
        // anything.
        boolean wasBackground = !isForeground;
        isForeground = true;

        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
            pendingBackgroundTask = null;
        }

        // Skipped during a configuration change such as rotation; a listener activity is notified
        // only when its simple class name matches the resumed activity's, so another instance of
        // the same class matches too.
        if (wasBackground && !activity.isChangingConfigurations()) {
            for (ForegroundListener listener : listeners) {
                if (listener instanceof Activity && !((Activity) listener).getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                    continue;
                }
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        isPaused = true;

        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
            pendingBackgroundTask = null;
        }

        // The 500 ms delay gives the next activity time to resume and cancel this check; isPaused
        // is read again when the check runs because a resume in between clears it.
        handler.postDelayed(pendingBackgroundTask = new Runnable() {
            @Override
            public void run() {
                if (isForeground && isPaused && !activity.isChangingConfigurations()) {
                    isForeground = false;
                    for (ForegroundListener listener : listeners) {
                        if (listener instanceof Activity && !((Activity) listener).getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                            continue;
                        }
                        listener.onBackground();
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //ignore
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //ignore
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof ForegroundListener) {
            listeners.remove(activity);
        }
    }
}
