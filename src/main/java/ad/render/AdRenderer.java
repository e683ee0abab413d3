/*
 * Base for renderers that draw one ad's data into a container view and tell a TipCallback listener
 * when they do. Subclasses override render and call notifyListener themselves.
 */
package ad.render;

import android.view.ViewGroup;

import com.android.base.controller.BaseFragment;
import com.meltezo.adsdkgroup.model.CAdData;

import lib.base.core.common.TipCallback;

public abstract class AdRenderer {

    public TipCallback listener;

    public AdRenderer() {
    }

    /**
     * Returns this without storing the listener; setListener is the method that attaches one.
     */
    public AdRenderer bindListener(TipCallback listener) {
        return this;
    }

    public AdRenderer setListener(TipCallback listener) {
        this.listener = listener;
        return this;
    }

    public void notifyListener() {
        // Does nothing while no listener is set.
        if (null != listener) listener.onTip();
    }

    public void render(CAdData adData, BaseFragment fragment, ViewGroup container) {
    }
}
