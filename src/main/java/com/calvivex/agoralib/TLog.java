package com.calvivex.agoralib;

import android.util.Log;

/**
 * Log for the RTC bridge. Nothing is logged until enableDebug turns it on.
 */
public class TLog {

    private static boolean debug = false;

    public static void enableDebug() {
        debug = true;
    }

    public static void e(String tag, String msg) {
        if (debug)
            Log.e(tag, msg);
    }
}
