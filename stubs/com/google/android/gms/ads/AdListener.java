/*
 * Stand-in for the ad service's listener base class: onAdClosed() runs when an interstitial is
 * closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
