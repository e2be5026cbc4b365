// Stand-in for Play services' Parcel boolean codec (com.google.android.gms.internal.identifier.c),
// used by the decompiled f.java beside it. Kept under the name that file uses.
package com.google.android.gms.internal.identifier;

import android.os.Parcel;

public final class c {

    private c() {
    }

    /**
     * readBoolean: a boolean is sent as an int, non-zero meaning true.
     */
    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    /**
     * writeBoolean. The decompiled caller lost the value argument; the one call (the
     * limit-ad-tracking request in f.b) passes true, so true is written.
     */
    public static void b(Parcel parcel) {
        parcel.writeInt(1);
    }
}
