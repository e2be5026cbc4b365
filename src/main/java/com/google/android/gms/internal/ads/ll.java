/*
 * A single-assignment result. Listeners registered while it is pending are queued, then each runs
 * once, either with the value or with its cancel action. Listeners registered after it settles run
 * at once. Every state change happens while holding a, and b moves only from 0 to 1 or to -1.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@bu
public class ll implements lj {
    private final Object a = new Object();
    // 0 = pending, 1 = value set, -1 = cancelled
    private int b = 0;
    private final BlockingQueue<lm> c = new LinkedBlockingQueue<>();
    private Object d;

    @Override
    public final void a(ix listener, lk cancelAction) {
        synchronized (this.a) {
            if (this.b == 1) {
                listener.a(this.d);
            } else if (this.b == -1) {
                cancelAction.a();
            } else if (this.b == 0) {
                this.c.add(new lm(listener, cancelAction));
            }
        }
    }

    /**
     * Cancels the result. A second settle of either kind throws. Each queued cancel action runs
     * while the lock is held, and the queue is then cleared so no entry can run twice.
     */
    public final void b() {
        synchronized (this.a) {
            if (this.b != 0) {
                throw new UnsupportedOperationException();
            }
            this.b = -1;
            for (lm entry : this.c) {
                entry.b.a();
            }
            this.c.clear();
        }
    }

    @Override
    public final void b(Object value) {
        synchronized (this.a) {
            if (this.b != 0) {
                throw new UnsupportedOperationException();
            }
            // The value is stored before the state becomes 1, so a later registration in a sees
            // it.
            this.d = value;
            this.b = 1;
            for (lm entry : this.c) {
                entry.a.a(value);
            }
            this.c.clear();
        }
    }

    public final int c() {
        return this.b;
    }
}
