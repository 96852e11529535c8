// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the ad engine.
// Nothing to connect to here: start() reports onStarting then onStarted at once and the engine
// stays started for that application (a new Application object gets a fresh, unstarted engine).
package com.tz.sdk.core.engine;

import android.content.Context;

import com.tz.sdk.core.utils.LogUtil;

public class ADEngine {

    private static ADEngine sInstance;

    private final Context mApp;
    private volatile boolean mStarted;

    private ADEngine(Context app) { mApp = app; }

    public static synchronized ADEngine getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mApp != app) sInstance = new ADEngine(app);
        return sInstance;
    }

    public void start(ADEngineConfig config, IADEngineState state) {
        if (!mStarted) state.onStarting();
        mStarted = true;
        if (config.log || config.verbose) {
            LogUtil.debug("TZSDK_ADEngine", "started, source=" + config.source + ", forTest=" + config.forTest, true);
        }
        state.onStarted();
    }

    public boolean isStarted() { return mStarted; }
}
