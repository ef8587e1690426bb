// Stand-in for Play services' PendingResult (a device, not rebuilt).
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<? super R> callback);
}
