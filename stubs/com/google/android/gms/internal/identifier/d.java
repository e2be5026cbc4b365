// Stand-in for Play services' IAdvertisingIdService interface, which the decompiled f.java beside
// it implements. Kept under the name that file uses.
package com.google.android.gms.internal.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {

    /**
     * getId
     */
    String a() throws RemoteException;

    /**
     * isLimitAdTrackingEnabled
     */
    boolean b() throws RemoteException;

    boolean c() throws RemoteException;
}
