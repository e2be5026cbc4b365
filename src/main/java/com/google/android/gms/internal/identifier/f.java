/*
 * A binder proxy for the interface named in its constructor. Each call sends a transaction code
 * (1, 2 or 6) through the inherited a, reads its result from the reply parcel and recycles that
 * parcel before returning.
 */
package com.google.android.gms.internal.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class f extends a_2 implements d {
    f(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String a() throws RemoteException {
        Parcel reply = a(1, r_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean b() throws RemoteException {
        Parcel parcel = r_();
        // Only transaction 2 passes the request through c.b before sending. The parcel variable
        // then holds the reply, which is recycled after c.a reads it.
        c.b(parcel);
        parcel = a(2, parcel);
        boolean result = c.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean c() throws RemoteException {
        Parcel reply = a(6, r_());
        boolean result = c.a(reply);
        reply.recycle();
        return result;
    }
}
