/* Stand-in for the games service's result of a call. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
