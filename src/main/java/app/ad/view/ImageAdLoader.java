/*
 * Loads one ad from the SDK and renders it into a container the caller supplies. create fixes the
 * request inputs, and the chained setters attach optional callbacks. loadAd builds a request
 * config from those fields and hands it to SdkAdLoader. On success the ad goes to loadCallback, is
 * kept in adData, and renderAd draws it and attaches the click, event, download and dislike
 * handlers. resume and destroy act only on the kept ad.
 */
package app.ad.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.base.core.callback.ResultCallback;
import app.adsdk.core.listener.AdDislikeListener;
import app.adsdk.core.listener.AdDownloadListener;
import app.adsdk.core.listener.AdInteractionListener;
import app.adsdk.core.listener.AdLoadListener;
import app.ad.sdk.AdSdkInitializer;

import com.android.base.controller.BaseFragment;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.CAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告
 */
public class ImageAdLoader {

    private BaseFragment fragment;
    /**
     * Callback fields are read when the SDK answers, not when loading starts, so a setter takes
     * effect if it runs before the response.
     */
    private ResultCallback<String> resultCallback;
    private ResultCallback<CAdData> loadCallback;
    private AdDislikeListener dislikeListener;
    private String adPage;
    private int position, posId;
    private ViewGroup parentView;
    private int adWidth, adHeight;

    /**
     * Set only in onAdLoad; it stays null after a failed load, which turns resume and destroy into
     * no-ops.
     */
    private CAdData adData;

    /**
     * Static factory; it is the only place the request inputs are set, so they stay fixed for the
     * loader's life. parentView serves as both the render target and the click area.
     */
    public static ImageAdLoader create(@NonNull BaseFragment fragment, String adPage, int position, ViewGroup parentView, int posId, int adWidth, int adHeight) {
        ImageAdLoader loader = new ImageAdLoader();
        loader.fragment = fragment;
        loader.adPage = adPage;
        loader.position = position;
        loader.parentView = parentView;
        loader.posId = posId;
        loader.adWidth = adWidth;
        loader.adHeight = adHeight;
        return loader;
    }

    /**
     * Releases the ad only when both the loaded data and its entity exist; before a successful
     * load this does nothing.
     */
    public void destroy() {
        if (adData != null && adData.getAdEntity() != null) {
            adData.destroy();
        }
    }

    public ImageAdLoader setLoadCallback(ResultCallback<CAdData> loadCallback) {
        this.loadCallback = loadCallback;
        return this;
    }

    public ImageAdLoader setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public ImageAdLoader load() {
        return loadAd(true);
    }

    /**
     * Each call sends a new request and, on success, overwrites adData, so resume and destroy then
     * reach only the newest ad.
     */
    public ImageAdLoader loadAd(boolean isTopAd) {
        BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                .setRequestPosId(posId)
                .setGoldPostion(false)
                .setAdPage(adPage)
                .setAdWidth(adWidth)
                .setAdHeight(adHeight)
                .setParentView(parentView)
                .setPosition(position)
                .build();

        SdkAdLoader.loadAd(fragment.getActivity(), config, new AdLoadListener<CAdData>() {
            @Override
            public void onAdLoad(CAdData data) {
                // loadCallback receives the data before it is stored or rendered, so nothing is
                // drawn yet when it runs.
                if (loadCallback != null) loadCallback.back(data);

                adData = data;
                renderAd(data);
            }

            @Override
            public void onAdFail(String error) {
                Log.e("AdImage", "===onFail");
                // The fixed string "fail" is reported; the SDK's error text is not passed on.
                if(resultCallback!=null) {
                    resultCallback.back("fail");
                }
            }
        });

        return this;
    }

    private void renderAd(CAdData data) {
        // The same one-element list is given as both click-view arguments to registerClickView, so
        // the whole container is the click area.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(parentView);

        // Render types 1, 2 and 3 each get a renderer for their own type and draw into parentView.
        // Any other type is not drawn but still gets the click registration and listeners below.
        if (data.getRenderType() == 2) {
            AdSdkInitializer.createRendererChecked(data.getRenderType()).render(data, fragment, parentView);
        } else if (data.getRenderType() == 3) {
            AdSdkInitializer.createRendererChecked(data.getRenderType()).render(data, fragment, parentView);
        } else if (data.getRenderType() == 1) {
            AdSdkInitializer.createRendererChecked(data.getRenderType()).render(data, fragment, parentView);
        }

        data.registerClickView(fragment.getActivity(), parentView, clickViews, clickViews);

        //广告的事件回调
        data.setAdEventListener(new AdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("adSdkDemo", "adSdkDemo **** event: 广告曝光" + System.currentTimeMillis());
            }

            @Override
            public void onADStatusChanged() {
            }

            @Override
            public void onAdClick(View clickView) {
                Log.d("adSdkDemo", "adSdkDemo **** event: 广告点击");
            }

            @Override
            public void onRenderFail() {
                Log.d("adSdkDemo", "adSdkDemo **** event: 广告渲染失败");
            }
        });

        data.setDownLoadListener(new AdDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownLoadStart(String fileName, String appName) {
                Log.d("adSdkDemo", "adSdkDemo **** download: 开始下载");
            }

            @Override
            public void onDownloading(long progress, long size) {
            }

            @Override
            public void onDownloadPaused() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 下载暂停");
            }

            @Override
            public void onDownloadFailed() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 下载失败");
            }

            @Override
            public void onDownloadFinished() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 下载完成");
            }

            @Override
            public void onInstalled() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 安装完成");
            }
        });

        data.setDislikeListener(new AdDislikeListener() {
            @Override
            public void onSelected(int index, String msg) {
                Log.d("adSdkDemo", "adSdkDemo **** dislike: " + msg);
                // Choosing a dislike reason hides the container with GONE, so it takes no layout
                // space. The optional dislikeListener is told the index and message afterwards.
                parentView.setVisibility(View.GONE);
                if (dislikeListener != null) {
                    dislikeListener.onSelected(index, msg);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }




    /**
     * Like destroy, this forwards to the SDK only when an ad with an entity has been loaded.
     */
    public void resume() {
        if (adData != null && adData.getAdEntity() != null) {
            adData.resume();
        }
    }

}
