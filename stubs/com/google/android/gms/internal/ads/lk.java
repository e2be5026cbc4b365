// Stand-in for the Play services ads cancel callback used by the decompiled ll.java beside it.
// Kept under the name that file uses.
package com.google.android.gms.internal.ads;

public interface lk {

    void a();
}
