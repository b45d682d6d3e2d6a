package com.cydato.forboys;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.AdListener;

/**
 * When onAdClosed() runs, it requests another interstitial if a network is active, so one can be
 * ready at the next game over.
 */
final class AdClosedListener extends AdListener {
    private Main activity;

    AdClosedListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClosed() {
        // If we're online
        if (((ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
            // Load another ad
            activity.interstitialAd.loadAd(activity.adRequest);
        }
    }
}
