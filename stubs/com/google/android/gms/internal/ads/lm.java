// Stand-in for the Play services ads listener pair that the decompiled ll.java beside it queues
// while its value is pending. Kept under the name that file uses.
package com.google.android.gms.internal.ads;

final class lm {

    final ix a;
    final lk b;

    lm(ix listener, lk cancelAction) {
        this.a = listener;
        this.b = cancelAction;
    }
}
