/*
 * Wraps android.util.Log so that each instance logs under one fixed tag and frames every message
 * between two rows of '#' through formatMsg. Each level (i, d, e, w, v) has three overloads: the
 * instance tag, a caller-given tag, or a caller-given tag plus a Throwable. Every method checks
 * DEBUG first, and DEBUG is false, so at present none of them writes anything. Instances come only
 * from getLogger, because the constructor is private.
 */
package com.calvivex.abottletree;

import android.util.Log;

/**
 * 自定义Log
 */

public class TLog {

    private static final String prefix = "###########################################\n";

    /**
     * Every logging method tests this flag before calling Log, so setting it to true turns on all
     * output from every TLog instance.
     */
    private static final boolean DEBUG = false;

    /**
     * The constructor always overwrites this "Logger" default with the tag it is given.
     */
    private String TAG = "Logger";


    private TLog(String tag) {
        this.TAG = tag;
    }

    /**
     * Tag is the simple class name, e.g. "WeixinPlugin" for com.calvivex.abottletree.WeixinPlugin.
     */
    public static TLog getLogger(Class<?> classzz) {
        return new TLog(classzz.getSimpleName());
    }


    public void i(String msg) {
        if (DEBUG)
            Log.i(TAG, formatMsg(msg));
    }

    /**
     * The TAG parameter shadows the field, so this overload and the other two-argument and
     * three-argument overloads log under the caller's tag, not the instance tag.
     */
    public void i(String TAG, String msg) {
        if (DEBUG)
            Log.i(TAG, formatMsg(msg));
    }

    public void i(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.i(TAG, formatMsg(msg), tr);
    }

    public void d(String msg) {
        if (DEBUG)
            Log.d(TAG, formatMsg(msg));
    }

    public void d(String TAG, String msg) {
        if (DEBUG)
            Log.d(TAG, formatMsg(msg));
    }

    public void d(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.d(TAG, formatMsg(msg), tr);
    }

    public void e(String msg) {
        if (DEBUG)
            Log.e(TAG, formatMsg(msg));
    }

    public void e(String TAG, String msg) {
        if (DEBUG)
            Log.e(TAG, formatMsg(msg));
    }

    public void e(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.e(TAG, formatMsg(msg), tr);
    }

    public void w(String msg) {
        if (DEBUG)
            Log.w(TAG, formatMsg(msg));
    }

    public void w(String TAG, String msg) {
        if (DEBUG)
            Log.w(TAG, formatMsg(msg));
    }

    public void w(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.w(TAG, formatMsg(msg), tr);
    }

    public void v(String msg) {
        if (DEBUG)
            Log.v(TAG, formatMsg(msg));
    }

    public void v(String TAG, String msg) {
        if (DEBUG)
            Log.v(TAG, formatMsg(msg));
    }

    public void v(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.v(TAG, formatMsg(msg), tr);
    }


    /**
     * For msg "hi" the result is prefix + "hi\n" + prefix, so the message sits on its own line
     * between the rows of '#'. Because prefix ends in a newline, the result ends with one too.
     */
    private String formatMsg(String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix)
                .append(msg)
                .append("\n")
                .append(prefix);
        return builder.toString();
    }
}
