// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the app's media
// account (key, secret, bundle, package name), set by the app or a test; unset values are "" for
// key and secret and null for bundle and package name.
package com.tz.sdk.report.media;

public class Media {

    private static final Media INSTANCE = new Media();

    private String tzKey = "";
    private String tzSecret = "";
    private String appBundle;
    private String packageName;

    public static Media get() { return INSTANCE; }

    public String getTzKey() { return tzKey; }

    public void setTzKey(String tzKey) { this.tzKey = tzKey; }

    public String getTzSecret() { return tzSecret; }

    public void setTzSecret(String tzSecret) { this.tzSecret = tzSecret; }

    public String getAppBundle() { return appBundle; }

    public void setAppBundle(String appBundle) { this.appBundle = appBundle; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }
}
