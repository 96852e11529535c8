// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the callbacks of a
// video-feed ad load (see ADLoader.load).
package com.tz.sdk.coral.callback;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.core.ad.ADError;

public abstract class CoralVideoFeedListener {

    public abstract void onAdLoaded(Fragment fragment);

    /** Returns true when the caller has handled the show. */
    public abstract boolean onAdShow(CoralAD ad);

    public void onAdFailed(ADError error) {
        Log.e("TZSDK_CoralVideoFeed", "ad failed: " + error);
    }
}
