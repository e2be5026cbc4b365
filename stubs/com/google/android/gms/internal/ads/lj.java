// Stand-in for the Play services ads future interface that the decompiled ll.java beside it
// implements. Kept under the name that file uses.
package com.google.android.gms.internal.ads;

public interface lj {

    /**
     * Runs listener with the value once it is set, or cancelAction once the future is cancelled.
     */
    void a(ix listener, lk cancelAction);

    /**
     * Sets the value.
     */
    void b(Object value);
}
