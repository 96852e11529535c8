// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): log lines through
// android.util.Log. The SDK's third argument is accepted; every line is logged here.
package com.tz.sdk.core.utils;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg, boolean flag) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, boolean flag) {
        Log.e(tag, String.valueOf(msg));
    }
}
