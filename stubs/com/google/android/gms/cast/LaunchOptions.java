// Stand-in for the cast SDK's LaunchOptions (a device, not rebuilt).
package com.google.android.gms.cast;

public class LaunchOptions {
}
