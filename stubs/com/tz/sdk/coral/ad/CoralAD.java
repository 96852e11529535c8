// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the ad handed to
// CoralVideoFeedListener.onAdShow. The app only passes it along, so it carries nothing.
package com.tz.sdk.coral.ad;

public class CoralAD {
}
