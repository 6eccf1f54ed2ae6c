package com.ge.cafe;

/**
 * App-wide flags shared between screens.
 */
public class AppFlags {

    /**
     * Read and cleared by the home network list screen.
     */
    public static boolean isReady = false;
}
