/*
 * Stand-in for the banner ad SDK's AdManager (an ad service, not part of this game): it takes
 * Main's settings and contacts no server.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret, int refreshSeconds, boolean testMode) {
	}
}
