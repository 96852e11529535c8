// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the app's media
// account (key, secret, bundle, package name). Key, secret and package name are set through their
// setters; unset values are "" for key and secret and null for the others.
package com.tz.sdk.report.media;

public class Media {

    private static final Media INSTANCE = new Media();

    private String tzKey = "";
    private String tzSecret = "";
    private final String appBundle = null;
    private String packageName;

    public static Media get() { return INSTANCE; }

    public String getTzKey() { return tzKey; }

    public void setTzKey(String tzKey) { this.tzKey = tzKey; }

    public String getTzSecret() { return tzSecret; }

    public void setTzSecret(String tzSecret) { this.tzSecret = tzSecret; }

    public String getAppBundle() { return appBundle; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }
}
