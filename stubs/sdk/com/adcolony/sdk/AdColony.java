/*
 * Stand-in for the AdColony ad SDK (no registry serves it; ad services are not rebuilt). Only the
 * members the app calls. A request is filled at once with an interstitial that closes as soon as it
 * is shown; nothing is fetched and nothing is shown.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    private static AdColonyAppOptions appOptions;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        appOptions = options;
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }
}
