/*
 * Stand-in for the ad service's interstitial: an ad loads at once, and show() ends as a closed ad
 * would, by calling the listener's onAdClosed().
 */
package com.google.android.gms.ads;

public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loading ends at once, so no ad is ever still loading. */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
