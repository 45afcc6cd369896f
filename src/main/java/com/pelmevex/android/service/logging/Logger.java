/*
 * Sends SDK messages to the Android log at debug, info or error level, all under one tag so they
 * can be filtered together.
 */
package com.pelmevex.android.service.logging;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag.
 */
public class Logger
{
    private static final String TAG = "PelmeVex";

    public static void debug(final String message)
    {
        Log.d(TAG, message);
    }

    public static void info(final String message)
    {
        Log.i(TAG, message);
    }

    public static void error(final String message, final Throwable err)
    {
        Log.e(TAG, message, err);
    }

    /**
     * Writes at debug level, exactly like debug.
     */
    public static void log(final String message)
    {
        Log.d(TAG, message);
    }
}
