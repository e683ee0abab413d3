/*
 * Shows a reward popup, with cancelable turned off, for gold, pieces, boots or cash, with a feed
 * ad loaded into it. The constructor builds and shows the overlay. The binder picks the icon and
 * amount text for the reward type, makes the close and action buttons both dismiss and run the
 * callback, and loads the feed ad. The ad loader is copied to a field so the resume and dismiss
 * listeners can resume or destroy it, and the dismiss listener also cancels the rotation and stops
 * the gradient.
 */
package app.ad.overlay;

import android.animation.Animator;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.base.core.common.TipCallback;
import lib.common.base.util.MoneyFormat;
import base.util.DimenUtil;
import app.ad.sdk.AdSdkInitializer;
import app.ad.view.ImageAdLoader;
import ad.render.AdRenderer;
import ui.util.AnimatorUtils;
import app.ad.util.AdEnvironment;
import core.app.main.click.ThrottledClickListener;
import app.share.media.Disposer;
import app.share.media.stat.EventTracker;
import app.ui.anim.GradientCycler;
import app.ui.dialog.DialogHelper;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

public class RewardDialog {
    public Overlay overlay;
    public BaseFragment fragment;
    public Animator animator;
    public CountDownTimer timer;
    public int count;
    /**
     * 0 is gold, 1 pieces, 2 boots, 3 cash; any other value keeps the layout's own icon and texts.
     */
    public int rewardType;
    public String text = "";
    /**
     * Runs right after the popup is dismissed by the close or the action button.
     */
    public TipCallback callback;
    /**
     * Public so callers can assign it; run by the dismiss listener on every close.
     */
    public TipCallback dismissListener;

    public ImageAdLoader adLoader;
    public GradientCycler gradient;

    /**
     * The popup is already showing when this returns.
     */
    public RewardDialog(@NonNull BaseFragment fragment, int count, int rewardType, String text, TipCallback callback) {
        this.fragment = fragment;
        this.count = count;
        this.rewardType = rewardType;
        this.text = text;
        this.callback = callback;

        buildOverlay();
    }

    public static RewardDialog create(@NonNull BaseFragment fragment, int count, int rewardType, String text, TipCallback callback) {
        return new RewardDialog(fragment, count, rewardType, text, callback);
    }

    public final void buildOverlay() {
        Overlay dialog = Overlay.create(R.layout.dialog_reward)
                .cancelable(false);
        dialog.setViewBinder(new Overlay.ViewBinder() {
                @Override
                public void bind(final Overlay dialog, View v) {
                    EventTracker.trackShow("奖励弹窗");

                    ImageView ivRotate = v.findViewById(R.id.iv_rotate);
                    ImageView ivIcon = v.findViewById(R.id.iv_icon);
                    ImageView action = v.findViewById(R.id.iv_action);
                    ViewGroup adContainer = v.findViewById(R.id.ad_container);
                    TextView hint = v.findViewById(R.id.hint);
                    ImageView close = v.findViewById(R.id.iv_close);
                    TextView tvHeader = v.findViewById(R.id.tv_header);
                    TextView tvSub = v.findViewById(R.id.tv_sub);
                    TextView tvReward = v.findViewById(R.id.tv_reward);
                    TextView tvExtra = v.findViewById(R.id.tv_extra);
                    // Types 0 to 2 show the raw count in grey; only cash makes the sub text
                    // visible and uses red.
                    if(rewardType == 0) {
                        tvHeader.setText("恭喜获得");
                        ivIcon.setImageResource(R.mipmap.ic_reward_gold);
                        tvReward.setText(count + "金币");
                        tvReward.setTextColor(Color.parseColor("#8E8E8E"));
                        tvSub.setVisibility(View.GONE);
                    } else if(rewardType == 1) {
                        tvHeader.setText("恭喜获得");
                        tvSub.setVisibility(View.GONE);
                        ivIcon.setImageResource(R.mipmap.ic_reward_piece);
                        tvReward.setText(count + "个碎片");
                        tvReward.setTextColor(Color.parseColor("#8E8E8E"));
                    } else if(rewardType == 2){
                        tvHeader.setText("恭喜获得");
                        tvSub.setVisibility(View.GONE);
                        ivIcon.setImageResource(R.mipmap.ic_reward_boot);
                        tvReward.setText(count + "个金靴");
                        tvReward.setTextColor(Color.parseColor("#8E8E8E"));
                    } else if (rewardType == 3){
                        tvHeader.setText("恭喜获得");
                        tvSub.setVisibility(View.VISIBLE);
                        ivIcon.setImageResource(R.mipmap.ic_reward_cash);
                        // The 1.f factor forces float division, since 12345 / 10000 in ints would
                        // give 1; here 12345 becomes 1.2345, which is then formatted with the
                        // pattern #.##.
                        tvReward.setText(MoneyFormat.format("#.##", count * 1.f / 10000) + "元");
                        tvReward.setTextColor(Color.parseColor("#FC3B40"));
                    }

                    // Dismisses first, then runs the callback, the same order the action button
                    // uses.
                    close.setOnClickListener(view -> {
                        DialogHelper.dismiss(dialog);
                        if(callback != null) {
                            callback.onTip();
                        }
                    });

                    // Only the rotation's animator is kept, for the dismiss listener to cancel.
                    AnimatorUtils.startPulseShake(action, 0.9f, 1.1f, 7.0f, 1400);
                    animator = AnimatorUtils.startRotation(ivRotate);

                    action.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            DialogHelper.dismiss(dialog);
                            if(callback != null) {
                                callback.onTip();
                            }
                        }
                    });

                    // 信息流广告
                    int slotId = AdEnvironment.feedSlotId;
                    // Width and height are the constants divided by the screen density, with the
                    // cast dropping any fraction.
                    ImageAdLoader adLoader = ImageAdLoader
                            .create(fragment, text,
                                    0, adContainer,
                                    slotId, (int) (148613 / DimenUtil.density),
                                    (int) (107776 / DimenUtil.density));

                    adLoader.setLoadCallback(ad -> {
                        AdRenderer adRenderer = AdSdkInitializer.createRendererChecked(ad.getRenderType());
                        // Types 1007 and 1014 get padding 15 and the gradient on the whole
                        // container; others get it on the description layout, and offset 6 gives a
                        // hint bottom margin of 10 and a close top margin of 6.
                        adRenderer.setListener(() -> {
                            if (ad.getAdType() == 1007 || ad.getAdType() == 1014) {
                                adContainer.setPadding(15, 15, 15, 15);
                                gradient = new GradientCycler();
                                gradient.withView(adContainer);
                                gradient.start();
                            } else {
                                int offset = VmConf.get().multiAdDistance;
                                DimenUtil.setMargins(hint, 0, 15, 0, 16 - offset);
                                DimenUtil.setMargins(close, 0, offset, 0, 0);
                                ViewGroup container = adContainer.findViewById(R.id.ad_desc_layout);
                                gradient = new GradientCycler();
                                gradient.withView(container);
                                gradient.start();
                            }
                        });
                        adRenderer.bindListener(()-> DialogHelper.dismiss(dialog));
                        adRenderer.render(ad, fragment, adContainer);

                        // 设置广告关闭
                        ad.setDislikeListener(new DislikeHandler(this, adContainer));
                    });

                    // On the loader's result, the timer is disposed and the ad views are removed.
                    adLoader.setResultCallback(result -> {
                        Disposer.dispose(timer);
                        DimenUtil.clearChildren(adContainer);
                    });

                    adLoader.loadAd(false);

                    // Copied to the field so the resume and dismiss listeners, made outside the
                    // binder, can reach it.
                    RewardDialog.this.adLoader = adLoader;

                }
            });

        // Null until the binder has run, hence the check.
        dialog.setResumeListener(() -> {
            if(adLoader != null) {
                adLoader.resume();
            }
        });

        // Runs on every close path. gradient is nulled after stopping so a second dismiss does not
        // stop it again.
        dialog.setDismissListener(() -> {
            // dismissListener runs before the gradient and loader are released.
            AnimatorUtils.cancelAll(animator);
            Disposer.dispose(timer);
            if (dismissListener != null) {
                dismissListener.onTip();
            }
            if(gradient != null) {
                gradient.stop();
                gradient = null;
            }

            if(adLoader != null) {
                adLoader.destroy();
            }
        });
        // overlay is set only after show returns.
        dialog.show(fragment.getHostActivity());
        overlay = dialog;
    }
}
