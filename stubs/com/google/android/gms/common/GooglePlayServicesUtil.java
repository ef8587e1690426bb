// Stand-in for Play services' availability utilities (a device, not rebuilt).
package com.google.android.gms.common;

public class GooglePlayServicesUtil {
    /** Whether the user can resolve the error: missing, update required, disabled or invalid. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
