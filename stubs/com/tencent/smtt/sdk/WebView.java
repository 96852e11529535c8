// Stand-in for the X5 web view SDK com.tencent.smtt.sdk (not served by any registry): its WebView,
// here a FrameLayout holding one platform android.webkit.WebView (getView()) that does the work.
// It is not a platform WebView subclass because getSettings() returns the SDK's own WebSettings.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView mView;
    private WebSettings mSettings;

    public WebView(Context context) { this(context, null); }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = new android.webkit.WebView(context);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The platform WebView that renders the pages. */
    public android.webkit.WebView getView() { return mView; }

    public WebSettings getSettings() {
        if (mSettings == null) mSettings = new WebSettings(mView.getSettings());
        return mSettings;
    }

    public void setWebChromeClient(final WebChromeClient client) {
        mView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (mView != null) mView.setBackgroundColor(color);
    }
}
