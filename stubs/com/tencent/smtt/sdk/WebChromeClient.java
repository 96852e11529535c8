// Stand-in for the X5 web view SDK com.tencent.smtt.sdk (not served by any registry): the chrome
// client; WebView.setWebChromeClient forwards the platform client's progress to it.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {}
}
