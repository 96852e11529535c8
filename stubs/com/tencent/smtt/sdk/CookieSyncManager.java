// Stand-in for the X5 web view SDK com.tencent.smtt.sdk (not served by any registry): its
// CookieSyncManager; sync() flushes android.webkit.CookieManager to storage.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) sInstance = new CookieSyncManager();
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) throw new IllegalStateException("CookieSyncManager.createInstance() must be called first");
        return sInstance;
    }

    public void sync() { android.webkit.CookieManager.getInstance().flush(); }
}
