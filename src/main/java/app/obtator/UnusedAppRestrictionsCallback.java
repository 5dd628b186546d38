/*
 * Turns a raw IBinder into this callback interface. asInterface returns null for a null binder. It
 * returns the same-process object when the binder's local interface for the callback descriptor
 * already implements the interface. Otherwise it wraps the binder in CallbackProxy.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {

    abstract class CallbackStub extends Binder
            implements UnusedAppRestrictionsCallback {

        public static UnusedAppRestrictionsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface =
                        binder.queryLocalInterface(
                                "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
                return localInterface != null && localInterface instanceof UnusedAppRestrictionsCallback
                        ? (UnusedAppRestrictionsCallback)localInterface
                        : new CallbackProxy(binder);
            }
        }

        public static class CallbackProxy implements UnusedAppRestrictionsCallback {
            /**
             * The proxy declares no transaction methods of its own, so it can only hand this
             * binder back through asBinder.
             */
            public IBinder mRemote;

            public CallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }


        }
    }
}
