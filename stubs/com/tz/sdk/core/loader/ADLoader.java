// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): loads an ad.
// No ad network here: once ADEngine has started, load() hands the listener a placeholder
// Fragment (one solid block with the word 广告) and then calls onAdShow; before that it fails.
package com.tz.sdk.core.loader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.CoralVideoFeedListener;
import com.tz.sdk.core.ad.ADError;
import com.tz.sdk.core.ad.ADSource;
import com.tz.sdk.core.ad.ADType;
import com.tz.sdk.core.engine.ADEngine;

public class ADLoader {

    public static final int ERROR_NOT_STARTED = 1001;

    private final Activity mActivity;
    private ADType mType;
    private ADSource mSource;

    public ADLoader(Activity activity) { mActivity = activity; }

    public ADLoader get(ADType type) { mType = type; return this; }

    public ADLoader from(ADSource source) { mSource = source; return this; }

    public void load(CoralVideoFeedListener listener) {
        if (!ADEngine.getInstance(mActivity).isStarted()) {
            listener.onAdFailed(new ADError(ERROR_NOT_STARTED, "ad engine not started"));
            return;
        }
        listener.onAdLoaded(new PlaceholderFragment());
        listener.onAdShow(new CoralAD());
    }

    /** The placeholder ad: a solid orange block filling its container, with 广告 in the middle. */
    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.rgb(255, 140, 0));
            view.setTextColor(Color.WHITE);
            view.setTextSize(48);
            view.setGravity(Gravity.CENTER);
            view.setText("广告");
            return view;
        }
    }
}
