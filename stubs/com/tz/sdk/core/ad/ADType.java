// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the kind of ad asked.
package com.tz.sdk.core.ad;

public enum ADType { VIDEO_FEED }
