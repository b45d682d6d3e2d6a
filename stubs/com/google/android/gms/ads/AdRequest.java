/* Stand-in for the ad service's request: this replacement needs nothing from it. */
package com.google.android.gms.ads;

public final class AdRequest {
}
