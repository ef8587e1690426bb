// Stand-in for the cast SDK's internal options holder zzej (a device, not rebuilt).
package com.google.android.gms.internal.cast;

public class zzej {
    private final Object value;

    private zzej(Object value) { this.value = value; }

    public static zzej zzb(Object value) { return new zzej(value); }
    public Object zzft() { return value; }
}
