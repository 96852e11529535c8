// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the states that
// ADEngine.start reports.
package com.tz.sdk.core.engine;

public interface IADEngineState {
    void onStarted();

    void onFailed(int code, String msg);

    void onIdle();

    void onStarting();
}
