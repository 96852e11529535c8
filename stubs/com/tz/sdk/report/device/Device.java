// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): device facts for
// signed reports, read from android.os.Build and the display metrics.
package com.tz.sdk.report.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.UUID;

public class Device {

    private static final String UUID_OF_PROCESS = UUID.randomUUID().toString();

    private final Context mContext;

    private Device(Context context) { mContext = context; }

    public static Device get(Context context) { return new Device(context); }

    public String getSdk() { return String.valueOf(Build.VERSION.SDK_INT); }

    public String getUuid() { return UUID_OF_PROCESS; }

    public String getModel() { return Build.MODEL; }

    public String getSystem() { return Build.VERSION.RELEASE; }

    public String getBrand() { return Build.BRAND; }

    public int getScreenWidth() { return metrics().widthPixels; }

    public int getScreenHeight() { return metrics().heightPixels; }

    private DisplayMetrics metrics() { return mContext.getResources().getDisplayMetrics(); }
}
