/*
 * Cuts requests short when NetworkReceiver reports no network, throwing before any connection
 * attempt. Constructing one registers the shared receiver; release unregisters it and must use the
 * same context.
 */
package com.syvinix.http.okgoclient.interceptor;

import android.content.Context;

import com.syvinix.http.okgoclient.constant.NetworkCode;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.network.NetworkReceiver;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Registers the network receiver while it lives and fails every request at once, with the
 * no-network toast code, while the device has no network.
 */
public class NetworkInterceptor implements Interceptor {
    private final Context context;

    public NetworkInterceptor(Context context) {
        this.context = context;
        // Registering also refreshes availability, so requests see the current state at once.
        NetworkReceiver.getInstance().register(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkReceiver.getInstance().isAvailable()) {
            throw ResultException.createResultException(NetworkCode.TOAST_CODE_NO_NET,
                    NetworkCode.TOAST_MESSAGE_NO_NET, chain.request(), null, null);
        }
        return chain.proceed(chain.request());
    }

    public void release() {
        // Unregistering resets the receiver to available, so this interceptor then lets every
        // request through.
        NetworkReceiver.getInstance().unregister(context);
    }
}
