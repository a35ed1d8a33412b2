/*
 * Carries a string array across processes through Binder as one call, w0. The stub a_2 receives:
 * onTransact unpacks each parcel and hands the array to a subclass's w0. The proxy a_3 sends,
 * packing the array behind the descriptor token. m returns the object itself when it is in the
 * caller's process and a proxy otherwise.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b_2 extends IInterface {
    void w0(String[] strArr) throws RemoteException;

    public abstract static class a_2 extends Binder implements b_2 {

        private static class a_3 implements b_2 {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            a_3(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void w0(String[] newTables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(newTables);
                    // Flag 1 makes the call one-way, so no reply parcel is passed and the sender
                    // does not wait for w0 to run.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public a_2() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static b_2 m(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof b_2)) {
                // A null local interface means the binder lives in another process, so calls must
                // be marshalled by a proxy.
                return new a_3(iBinder);
            }
            return (b_2) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Codes other than 1 and this one go to Binder's default handling; this one is
                // answered by writing the descriptor into the reply.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            }
            data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            w0(data.createStringArray());
            return true;
        }
    }
}
