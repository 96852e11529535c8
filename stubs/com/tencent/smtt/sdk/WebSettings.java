// Stand-in for the X5 web view SDK com.tencent.smtt.sdk (not served by any registry): its
// WebSettings, each call passed to the platform android.webkit.WebSettings of WebView.getView().
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING }

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) { s = settings; }

    public boolean getJavaScriptEnabled() { return s.getJavaScriptEnabled(); }

    public void setJavaScriptEnabled(boolean on) { s.setJavaScriptEnabled(on); }

    public boolean getAllowFileAccess() { return s.getAllowFileAccess(); }

    public void setAllowFileAccess(boolean on) { s.setAllowFileAccess(on); }

    public boolean getBuiltInZoomControls() { return s.getBuiltInZoomControls(); }

    public void setBuiltInZoomControls(boolean on) { s.setBuiltInZoomControls(on); }

    public boolean getUseWideViewPort() { return s.getUseWideViewPort(); }

    public void setUseWideViewPort(boolean on) { s.setUseWideViewPort(on); }

    public boolean getJavaScriptCanOpenWindowsAutomatically() { return s.getJavaScriptCanOpenWindowsAutomatically(); }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean on) { s.setJavaScriptCanOpenWindowsAutomatically(on); }

    public LayoutAlgorithm getLayoutAlgorithm() { return LayoutAlgorithm.valueOf(s.getLayoutAlgorithm().name()); }

    public void setLayoutAlgorithm(LayoutAlgorithm l) { s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name())); }

    public boolean getDomStorageEnabled() { return s.getDomStorageEnabled(); }

    public void setDomStorageEnabled(boolean on) { s.setDomStorageEnabled(on); }

    public void setGeolocationEnabled(boolean on) { s.setGeolocationEnabled(on); }

    public void setAppCacheEnabled(boolean on) { s.setAppCacheEnabled(on); }

    public void setAppCacheMaxSize(long size) { s.setAppCacheMaxSize(size); }

    public void setDatabaseEnabled(boolean on) { s.setDatabaseEnabled(on); }

    public void setPluginState(PluginState state) { s.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name())); }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }

    public void setSupportZoom(boolean on) { s.setSupportZoom(on); }

    public void setSavePassword(boolean on) { s.setSavePassword(on); }

    public void setSaveFormData(boolean on) { s.setSaveFormData(on); }

    public String getUserAgentString() { return s.getUserAgentString(); }

    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }
}
