/* Stand-in for the ad service's listener base class: c() runs when an interstitial is closed. */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void c() {
    }
}
