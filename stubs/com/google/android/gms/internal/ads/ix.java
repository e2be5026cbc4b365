// Stand-in for the Play services ads value callback used by the decompiled ll.java beside it.
// Kept under the name that file uses.
package com.google.android.gms.internal.ads;

public interface ix {

    void a(Object value);
}
