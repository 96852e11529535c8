// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the ad network asked.
package com.tz.sdk.core.ad;

public enum ADSource { CORAL }
