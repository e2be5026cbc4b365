// Stand-in for Play services' base Binder proxy (com.google.android.gms.internal.identifier.a in
// play-services-ads-identifier), the superclass of the decompiled f.java beside it. Kept under the
// name that file uses.
package com.google.android.gms.internal.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected a_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * obtainAndWriteInterfaceToken: a new request parcel that starts with the interface token.
     */
    protected final Parcel r_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * transactAndReadException: sends the request, recycles it and returns the reply, throwing the
     * remote side's exception if it reported one. The caller recycles the reply.
     */
    protected final Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
