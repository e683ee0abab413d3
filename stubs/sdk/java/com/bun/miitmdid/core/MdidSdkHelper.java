// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: reports a random OAID kept for the process.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /** A random id, the same for the whole process. */
    private static final String OAID = UUID.randomUUID().toString();

    /**
     * Returns 0 (accepted) at once; the listener hears OnSupport(true, supplier) on the main
     * thread afterwards.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) Log.d("MdidSdk", "oaid " + OAID);
        IdSupplier supplier = new IdSupplier() {
            @Override
            public String getOAID() {
                // Unlike a device's real OAID, which stays the same when the app restarts, this
                // value changes with every process.
                return OAID;
            }

            @Override
            public void shutDown() {
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, supplier));
        return 0;
    }
}
