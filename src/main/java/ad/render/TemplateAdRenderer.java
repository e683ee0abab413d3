/*
 * Renders a template ad by notifying the listener first, then emptying the container and letting
 * the ad data build its own template views inside it.
 */
package ad.render;

import android.view.ViewGroup;

import base.util.DimenUtil;

import com.android.base.controller.BaseFragment;
import com.meltezo.adsdkgroup.model.CAdData;

public class TemplateAdRenderer extends AdRenderer {

    @Override
    public void render(CAdData adData, BaseFragment fragment, ViewGroup container) {
        super.render(adData, fragment, container);
        // The listener fires before the ad is drawn, the reverse of the draw renderer, which
        // notifies afterwards.
        notifyListener();

        // 渲染广告UI
        DimenUtil.clearChildren(container);
        adData.renderTemplate(container);
    }
}
