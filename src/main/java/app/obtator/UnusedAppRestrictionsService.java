/*
 * Server side of a Binder service whose one call hands over a callback binder. The constructor
 * attaches this object under the service descriptor, so queryLocalInterface in the same process
 * returns it directly. In onTransact, code 1 checks the interface token, converts the incoming
 * binder with CallbackStub.asInterface and passes the result to the subclass's registerCallback.
 * Codes it does not handle go to Binder.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {

    void registerCallback(UnusedAppRestrictionsCallback callback) throws RemoteException;

    abstract class ServiceStub extends Binder implements UnusedAppRestrictionsService {

        private static final String SERVICE_NAME =
                "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService";

        public ServiceStub() {
            this.attachInterface(this, SERVICE_NAME);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the parcel's interface token
                    // is not this descriptor, so registerCallback runs only for matching callers.
                    data.enforceInterface(
                            "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    this.registerCallback(
                            app.obtator.UnusedAppRestrictionsCallback.CallbackStub.asInterface(
                                    data.readStrongBinder()));
                    return true;
                case 1598968902:
                    reply.writeString(
                            "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


    }
}
