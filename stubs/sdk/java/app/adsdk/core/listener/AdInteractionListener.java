// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: its listener interfaces.
package app.adsdk.core.listener;

import android.view.View;

public interface AdInteractionListener {

    void onAdShow();

    void onADStatusChanged();

    void onAdClick(View clickView);

    void onRenderFail();
}
