/*
 * Shows a rewarded video ad and tells rewardListener when the reward is given, refusing new shows
 * within three seconds of the last reward. show checks the static lastRewardTime and toasts.
 * loadVideo then requests the video and gives it to videoCallback. The render type picks the path:
 * type 1 plays through the SDK with a RewardAdListener, and type 2 opens AdFragment. Both paths
 * call rewardListener.onShow and stamp lastRewardTime, and other types show nothing.
 */
package app.ad.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.base.core.callback.ResultCallback;
import lib.base.core.common.TipCallback;
import lib.base.core.util.AppConfig;
import lib.base.core.util.ToastUtil;
import app.adsdk.core.listener.AdLoadListener;
import app.adsdk.core.listener.RewardAdListener;
import ad.callback.SingleCallback;
import app.remote.api.ChannelApi;
import app.presenter.BaseObserver;

import com.android.base.controller.BaseFragment;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.bravatro.zoulukanshijie.controller.other.AdFragment;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;

/**
 * 激励视频广告
 */
public class RewardVideoAdLoader {

    private BaseFragment fragment;
    private ResultCallback<String> resultCallback;
    private ResultCallback<CAdVideoData> videoCallback;
    private SingleCallback rewardListener;
    private TipCallback tipCallback;
    private String adPage;
    private int position, posId;

    /**
     * Static, so the cooldown is shared by every loader instance rather than kept per loader. 0
     * means no reward has been given yet, and it is stamped only when a rewardListener exists.
     */
    public static long lastRewardTime;

    /**
     * rewardListener is fixed here and is the only way the caller learns that a reward was given.
     */
    public static RewardVideoAdLoader create(@NonNull BaseFragment fragment, String adPage, int position, SingleCallback listener, int posId) {
        RewardVideoAdLoader loader = new RewardVideoAdLoader();
        loader.fragment = fragment;
        loader.adPage = adPage;
        loader.position = position;
        loader.rewardListener = listener;
        loader.posId = posId;
        return loader;
    }

    public RewardVideoAdLoader setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public RewardVideoAdLoader setVideoCallback(ResultCallback<CAdVideoData> videoCallback) {
        this.videoCallback = videoCallback;
        return this;
    }

    public RewardVideoAdLoader show() {

        long currentTimeMillis = System.currentTimeMillis();
        // The cooldown is 3000 ms inclusive. Example: last reward at 10000 ms and now 11200 ms
        // gives a gap of 1200, which is ≤ 3000, so secondsLeft = 3 - 1200/1000 = 2. Integer
        // division rounds down, so a gap of exactly 3000 ms shows 0 seconds and is still blocked.
        if (lastRewardTime != 0L && currentTimeMillis - lastRewardTime <= 3 * 1000) {
            long secondsLeft = 3 - (currentTimeMillis - lastRewardTime) / 1000;
            ToastUtil.show("不能频繁观看视频，请于" + secondsLeft + "秒后重试");
            // tipCallback lets the caller react to a blocked show; nothing is loaded on this path.
            if (tipCallback!=null)
                tipCallback.onTip();
            return this;
        }

        ToastUtil.show("观看完视频可获得奖励…");

        return loadVideo(null);
    }

    /**
     * Sends a click report tagged INNER_VIDEO with the current user id and the ad's package name.
     * The observer is built with fragment.disposables, and the success result is ignored.
     */
    private void reportInnerVideo( AdEntity.AdExt data) {
        ChannelApi.getInstance().reportClick("INNER_VIDEO", AppConfig.get().getUserId(), data.appPkgName)
                .subscribe(new BaseObserver<VmResultString>(fragment.disposables) {
                    @Override
                    public void onSuccess(VmResultString data) {
                    }
                });

    }

    private RewardVideoAdLoader loadVideo(ViewGroup parentView) {
        // Returns null instead of this when fragment is missing, and show passes that null back to
        // its caller.
        if (fragment == null)
            return null;

        BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                .setRequestPosId(posId)
                .setGoldPostion(false)
                .setAdPage(adPage)
                .setPosition(position)
                .build();

        SdkAdLoader.loadVideo(fragment.getHostActivity(), config, new AdLoadListener<CAdVideoData>() {
            @Override
            public void onAdLoad(CAdVideoData video) {
                // videoCallback runs before the ad is shown on either path.
                if (videoCallback != null) videoCallback.back(video);

                if (video.getRenderType() == 1) {
                    video.showAd(fragment.getHostActivity());
                    video.setRewardAdListener(new RewardAdListener() {
                        @Override
                        public void onAdShow() {
                            Log.e("AdVideo","==onAdShow");
                        }

                        @Override
                        public void onAdClose() {
                            // The reward is given here on close. onVideoComplete and onSkipped
                            // only log, so whether the reward fires depends only on the SDK
                            // calling onAdClose.
                            Log.e("AdVideo","==onAdClose");
                            if (rewardListener != null) {
                                rewardListener.onShow();
                                lastRewardTime = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.e("AdVideo","==onVideoComplete");
                        }

                        @Override
                        public void onExtraReward() {
                            Log.e("AdVideo","==onExtraReward");
                        }

                        @Override
                        public void onDownloading(long current, long total) {
                            Log.e("AdVideo","==onDownLoading");
                        }
                        @Override
                        public void onDownloadFinished() {
                            Log.e("AdVideo","==onDownloadFinished");
                        }
                        @Override
                        public void onInstalled() {
                            Log.e("AdVideo","==onInstalled");
                        }
                        @Override
                        public void onDownloadStart() {
                            Log.e("AdVideo","==onDownloadStart");
                            // Only for ad type 1055 is the entity cast to AdEntity.AdExt and
                            // reported.
                            if (video.getAdType() == 1055) {
                                AdEntity.AdExt data = (AdEntity.AdExt) video.getAdEntity();
                                reportInnerVideo(data);

                            }
                        }
                        @Override
                        public void onSkipped() {
                            Log.e("AdVideo","==onSkipped");
                        }
                        @Override
                        public void onAdClick(View clickView) {
                            Log.e("AdVideo","==onAdClick");
                        }
                    });

                } else if (video.getRenderType() == 2) {
                    // For type 2, AdFragment owns playback. Its SingleCallback applies the same
                    // reward-and-timestamp step that onAdClose applies on the type 1 path.
                    fragment.open(AdFragment.newInstance(video, new SingleCallback() {
                        @Override
                        public void onShow() {
                            if (rewardListener != null) {
                                rewardListener.onShow();
                                lastRewardTime = System.currentTimeMillis();
                            }
                        }
                    }));
                }
            }

            @Override
            public void onAdFail(String error) {
                Log.e("AdVideo","==onAdFail");
                // The SDK's error text is passed on unchanged, and lastRewardTime is left as it
                // was.
                if (resultCallback!=null) resultCallback.back(error);
            }
        });

        return this;
    }

    public RewardVideoAdLoader setTipCallback(TipCallback tipCallback) {
        this.tipCallback = tipCallback;
        return this;
    }
}
