/* Stand-in for the games service's callback that receives a result. */
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
