/*
 * Fetches the device OAID through the MDID SDK. init starts the SDK with this object as its
 * listener; the SDK later calls OnSupport, which stores the id in the oaid field and in
 * preferences under "oaid", shuts the supplier down and passes the id to the listener. The shared
 * instance comes from a holder class that is loaded on first use.
 */
package device.oaid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.base.helper.Pref;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 获取oaid工具类。
 * 使用：init()，回调方式获取oaid
 */
public class OaidHelper implements IIdentifierListener {

    /**
     * Stays empty until OnSupport has run with a supplier.
     */
    public String oaid = "";

    public static class InstanceHolder {
        public static OaidHelper INSTANCE = new OaidHelper();
    }

    public static OaidHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Read only inside OnSupport, so it must be set before that callback arrives or the id is not
     * delivered to it.
     */
    public OaidCallback listener;

    public interface OaidCallback {
        void onOaidReady(@NonNull String oaid);
    }


    public OaidHelper() {
    }

    public int init(Context context) {
        return initSdk(context);
    }

    public final int initSdk(Context context) {
        // The int result from the SDK is returned unchanged through init.
        return MdidSdkHelper.InitSdk(context, true, this);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier returns early, leaving the field and preferences unchanged and the
        // listener uncalled.
        if (idSupplier == null) return;

        try {
            oaid = idSupplier.getOAID();
            // commit writes synchronously, so the stored value is in place before the listener
            // hears of it.
            Pref.edit().putString("oaid", oaid).commit();

            idSupplier.shutDown();

            // call back
            if (listener != null) listener.onOaidReady(oaid);

        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is only printed and does not
            // reach the SDK caller.
            e.printStackTrace();
        }
    }
}
