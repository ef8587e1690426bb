// Stand-in for the cast SDK's SessionProvider (a device, not rebuilt).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
