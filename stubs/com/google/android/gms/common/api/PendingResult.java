/* Stand-in for the games service's result still to come: it hands the result to the callback. */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<? super R> callback);
}
