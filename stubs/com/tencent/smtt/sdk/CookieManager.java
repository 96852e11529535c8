// Stand-in for the X5 web view SDK com.tencent.smtt.sdk (not served by any registry): its
// CookieManager, passing each call to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() { return INSTANCE; }

    private static android.webkit.CookieManager platform() { return android.webkit.CookieManager.getInstance(); }

    public void setAcceptCookie(boolean accept) { platform().setAcceptCookie(accept); }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        platform().setAcceptThirdPartyCookies(webView.getView(), accept);
    }

    public boolean acceptThirdPartyCookies(WebView webView) {
        return platform().acceptThirdPartyCookies(webView.getView());
    }
}
