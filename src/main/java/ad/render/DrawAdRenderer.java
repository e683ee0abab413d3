/*
 * Renders a draw-style ad by emptying the container, letting the ad data fill it, and only then
 * notifying the listener.
 */
package ad.render;

import android.view.ViewGroup;

import base.util.DimenUtil;

import com.android.base.controller.BaseFragment;
import com.meltezo.adsdkgroup.model.CAdData;

public class DrawAdRenderer extends AdRenderer {

    @Override
    public void render(CAdData adData, BaseFragment fragment, ViewGroup container) {
        super.render(adData, fragment, container);
        // Clearing first means the ad's views replace, rather than join, whatever the container
        // held before.
        DimenUtil.clearChildren(container);
        adData.renderDraw(container);
        notifyListener();
    }
}
