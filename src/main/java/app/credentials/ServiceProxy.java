/*
 * Client-side base for binder calls. A subclass gets a Parcel from newRequestParcel, which already
 * carries the descriptor token, writes its arguments, and hands the Parcel to transactAndCheck.
 * That call runs the transaction synchronously, rethrows any exception the remote side wrote into
 * the reply, and recycles both parcels.
 */
package app.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected ServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Takes ownership of data, which is recycled here even when transact throws, so the caller
     * must not touch it afterwards.
     */
    protected final void transactAndCheck(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
