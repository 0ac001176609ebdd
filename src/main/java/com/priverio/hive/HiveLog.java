/*
 * Sends log messages to Android's Log under one fixed tag, with one method per log level.
 */
package com.priverio.hive;

import android.util.Log;

public final class HiveLog {
    /**
     * Bunny Maze
     */
    public final static String TAG = "com.priverio.bunnymaze.Hive3D";

    private HiveLog() {}

    /**
     * log is an alias for the warning level, so its messages appear alongside w output.
     */
    public static void log(String message) {
        w(message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
