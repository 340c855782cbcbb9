/* Stand-in for the AdColony ad SDK's interstitial (see AdColony): showing it closes it at once. */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        shown = true;
        listener.onClosed(this);
        return true;
    }

    public boolean isExpired() {
        return shown;
    }
}
