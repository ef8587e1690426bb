// Stand-in for Play services' Status (a device, not rebuilt).
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) { this.statusCode = statusCode; }

    public int getStatusCode() { return statusCode; }
    public boolean isSuccess() { return statusCode <= 0; }
}
