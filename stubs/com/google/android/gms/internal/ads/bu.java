// Stand-in for the Play services ads marker annotation that the decompiled ll.java beside it
// carries. Kept under the name that file uses.
package com.google.android.gms.internal.ads;

public @interface bu {
}
