/*
 * Base for plain classes: tags log output with the runtime subclass name and logs at error level
 * with a stack trace when given a Throwable, otherwise at info level.
 */
package com.torlerix.owner.util;

import android.util.Log;

/**
 * 所有Class的父类
 */
public class BaseClass {

    protected final boolean DEBUG = true;
    private String TAG;
    public BaseClass() {
        TAG = this.getClass().getName();
    }

    protected void log(String text) {
        log(text, null);
    }

    protected void log(String text, Throwable tr) {
        if (tr != null) {
            Log.e(TAG, text, tr);
        } else {
            Log.i(TAG, text);
        }
    }
}
