/*
 * Runs a scratch-card screen: it requests the card's data, fills a three-by-three grid of prize
 * cells, and lets the user scratch a cover off it, then claims the reward from the server.
 * `onInit` wires the views and scratch listener, starts the `getLuckyInfo` request and starts the
 * hint timer; the request's success path calls `fillCards`. Scratch progress drives the timer:
 * `onStarted` hides the hint, `onStopped` re-arms it, and `onCompleted` pulses the matching icons
 * and calls `requestPrize`. The `canExit` flag, cleared while a card is in play, decides whether
 * back and close leave or show an alert.
 */
package com.bravatro.zoulukanshijie.controller.other;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.base.core.util.AppConfig;
import base.util.DimenUtil;
import lib.base.core.tools.RandomUtil;
import ui.util.AnimatorUtils;
import app.share.media.stat.EventTracker;
import app.presenter.BaseObserver;
import app.remote.api.LuckyApi;
import event.report.ReasonReporter;
import app.ui.overlay.RewardOverlayPresenter;
import app.ui.dialog.DialogHelper;
import lib.app.core.model.LuckyItem;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.Overlay;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmLuckyIndex;
import com.bravatro.zoulukanshijie.remote.model.VmLuckyInfo;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;
import com.bravatro.zoulukanshijie.views.other.GridItemDecoration;
import com.bravatro.zoulukanshijie.views.view.ScratchView;

import java.util.ArrayList;
import java.util.List;

public class Lucky extends BaseFragment implements View.OnClickListener {
    /**
     * Passed unchanged as the second argument of `getLuckyInfo` in `onInit`; it must be set before
     * the fragment initialises.
     */
    public boolean initial;
    /**
     * Added to only for non-`type 1` cards in `requestPrize`; shown in `totalText`.
     */
    public int total;//已刮金币
    /**
     * Must be set before `onInit`, which reads its `num` and `type`; `index` and `type` are later
     * sent to `getLuckyReward`.
     */
    public VmLuckyIndex.VmLucky lucky;
    public VmLuckyInfo luckyInfo;

    public ScratchView scratchView;
    public RecyclerView recyclerView;
    public ImageView iconView;
    public ImageView closeButton;
    public ImageView ruleButton;
    public TextView totalText;
    public TextView numText;
    public ImageView cardImage;

    /**
     * Set false as soon as scratching starts; set true again only by a failed claim or a claim
     * that returns zero or less.
     */
    public boolean canExit = true;

    /**
     * Backing list of the grid adapter, created in `onInit`; `fillCards` appends nine entries to
     * it, one per cell.
     */
    public List<LuckyItem> items;

    public Handler handler = new Handler();
    /**
     * Filled by `ViewHolder.onBind` with the views of type 1 cells, so it holds exactly the cells
     * bound since `fillCards` last cleared it.
     */
    public List<ImageView> revealedIcons = new ArrayList<>();
    public Animator revealAnimator;

    /**
     * Cancels the pending hint task, drops the handler, stops the hint animation and hides the
     * hint image; callers that want the hint back must call `startTimer`, which makes a new
     * handler.
     */
    public final void release() {
        if (handler != null) {
            handler.removeCallbacks(resetTask);
            handler = null;
        }
        AnimatorUtils.cancelAll(revealAnimator);

        DimenUtil.hide(cardImage);
    }

    /**
     * Used by both the back key and the close button, so the two share one rule for leaving
     * mid-card.
     */
    public final void tryExit() {
        if (canExit) {
            close();
        } else {
            Overlay.Alert alert = Overlay.alert("还有卡片没有刮完");
            alert.positive("");
            alert.show(getHostActivity());
        }
    }

    // 停顿后重新显示提示图并播放动画
    public Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through `handler`; the returned animator is kept so
            // `release` can cancel it.
            DimenUtil.show(cardImage);
            revealAnimator = AnimatorUtils.startSlide(cardImage);
        }
    };

    /**
     * Needs `luckyInfo`, `lucky` and `items` to be set, so it only runs from the info request's
     * success path after `onInit`.
     */
    public final void fillCards() {
        int iconIndex = RandomUtil.randomInt(1, 20);
        String iconPath = "icon/" + iconIndex + "";
        iconView.setImageBitmap(AppConfig.loadAssetBitmap(iconPath));

        List<Integer> positions;
        int allIcons = 0;
        // Winning card: all three chosen cells get the same icon (allIcons = 1 skips the amount
        // cell), giving three matching pictures.
        if (luckyInfo.lucky && luckyInfo.amount >= lucky.num) {
            positions = RandomUtil.randomList(0, 8, 3);
            allIcons = 1;
        } else if (luckyInfo.amount >= 50) {
            positions = RandomUtil.randomList(0, 8, 3);
        } else {
            // Smaller amounts: two cells, one amount cell and a single icon. For example amount 30
            // with positions [5, 2] gives cell 2 the icon, cell 5 the amount, and gray pictures in
            // the other seven.
            positions = RandomUtil.randomList(0, 8, 2);
        }

        for (int i = 0; i < 9; i++) {// 九个格子：位置在随机列表中的放图标，其余随机填充一个icon_gray
            boolean picked = false;
            for (int j = 0; j < positions.size(); j++) {
                if (positions.get(j) == i) {
                    picked = true;

                    if (j == 0 && allIcons == 0) {// 只取第一个随机值制作中奖码
                        if (lucky.type == 1) {
                            items.add(new LuckyItem(3, null, luckyInfo.amount));
                        } else {
                            items.add(LuckyItem.fromAmount(luckyInfo.amount));
                        }
                    } else {
                        items.add(LuckyItem.fromIcon(1, iconPath));
                    }
                }
            }
            // Each cell appends one item per position equal to it, so the list has nine entries,
            // in cell order, only when the chosen positions are distinct.
            if (!picked) {
                items.add(LuckyItem.fromIcon(0, "icon_gray/" + RandomUtil.randomInt(1, 16) + ""));
            }
        }

        // Cleared before the rebind because the view holders add the matching icons to it again
        // while binding.
        revealedIcons.clear();
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Cancels any earlier hint first, so repeated calls leave only one pending task; the hint
     * shows again 3000 ms after the last call.
     */
    public final void startTimer() {
        release();
        handler = new Handler();
        handler.postDelayed(resetTask, 3 * 1000);
    }

    /**
     * Called 600 ms after scratching completes. A type 1 card reports 0 to the caller and does not
     * change the running total; other types report the returned amount and add it to `total`.
     */
    public final void requestPrize() {
        LuckyApi luckyApi = LuckyApi.getInstance();
        luckyApi.getLuckyReward(lucky.index, lucky.type).subscribe(new BaseObserver<VmResultInt>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                ReasonReporter.reportGold("lucky", e.getDisplayMessage());
                canExit = true;
                Lucky.this.close();
            }

            @Override
            public void onSuccess(VmResultInt o) {
                if (lucky.type == 1) {
                    Lucky.this.setResult(0);
                } else {
                    Lucky.this.setResult(o.result);
                    if (totalText != null) {
                        // For example a total of 120 and a result of 30 shows 150.
                        total += o.result;
                        totalText.setText(String.valueOf(total));
                    }
                }

                // A positive reward opens the reward overlay, whose callback closes this screen;
                // `canExit` stays false, so back and close show the alert until that overlay
                // closes the fragment.
                if (o.result > 0) {
                    RewardOverlayPresenter.create(Lucky.this, o.result, lucky.type).setCallback(Lucky.this::close);
                } else {
                    // Zero or negative results unlock leaving and are reported with the result as
                    // the reason.
                    canExit = true;
                    ReasonReporter.reportGold("lucky", String.valueOf(o.result));
                }
            }
        });
    }

    /**
     * Swipe-back is turned off so the screen can only be left through `tryExit` or the reward
     * overlay.
     */
    @Override
    public void onInit() {
        getSwipeBackLayout().setEnableGesture(false);

        scratchView = findView(R.id.scratch_view);
        recyclerView = findView(R.id.recycler_view);
        iconView = findView(R.id.tip_icon);
        closeButton = findView(R.id.close);
        totalText = findView(R.id.total);
        ruleButton = findView(R.id.rule_button);
        numText = findView(R.id.num);
        cardImage = findView(R.id.card_image);

        closeButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);

        recyclerView.addItemDecoration(new GridItemDecoration(DimenUtil.dpToPx(5)));
        recyclerView.gridLayout(3);

        // The `items` list is created here, so `fillCards` must not run before this line.
        recyclerView.setAdapter(new RecyclerView.Adapter(items = new ArrayList<>(), (p, i) -> new ViewHolder(p, R.layout.i_lucky_grid)) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int i) {
                // Types 2 and 3 are amount cells and use the gold layout; every other type uses
                // the plain image holder.
                if (i != 2 && i != 3) {
                    return super.onCreateViewHolder(p, i);
                }
                return createHolder((parent, viewType) -> new GoldViewHolder(parent, R.layout.i_lucky_grid_gold), p, i);
            }

            @Override
            public int getItemViewType(int position) {
                return ((LuckyItem) getData().get(position)).type;
            }
        });

        // The four callbacks drive the hint and exit state: starting hides the hint and locks
        // exit, stopping re-arms the hint, completing claims the prize.
        scratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onCompleted(ScratchView sv) {
                // Clears the scratch view and stops the hint without re-arming it, since no more
                // scratching is expected on this card.
                sv.clear();
                release();

                for (ImageView image : revealedIcons) {
                    AnimatorUtils.startPulseShake(image, 0.9f, 1.2f, 0f, 1000);
                }

                // The prize request is posted 600 ms later on the scratch view, after the pulse
                // animations have started.
                sv.postDelayed(() -> requestPrize(), 600);

                EventTracker.trackClick("", "");
            }

            @Override
            public void onStarted(ScratchView sv) {
                // Locks exit from the first stroke, so a half-scratched card cannot be left
                // without the alert.
                canExit = false;
                release();
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onStopped(ScratchView sv) {
                // Lifting the finger re-arms the hint, so it reappears 3000 ms after scratching
                // pauses.
                startTimer();
            }
        });

        scratchView.setMaxPercent(60);

        // Shows the current total and card count before the server data arrives; type 1 cards also
        // get the red-packet icon beside the count.
        totalText.setText(String.valueOf(total));
        numText.setText("" + lucky.num);
        if (lucky.type == 1) {
            numText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lucky_red_packet, 0, 0, 0);
        }

        LuckyApi luckyApi = LuckyApi.getInstance();
        // The grid stays empty until this request succeeds; on error only the loading overlay is
        // hidden.
        luckyApi.getLuckyInfo(lucky.type, initial, lucky.num).subscribe(new BaseObserver<VmLuckyInfo>(disposables) {
            @Override
            public void onStart() {
                super.onStart();
                loading().show();
            }

            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                loading().hide();
            }

            @Override
            public void onSuccess(VmLuckyInfo o) {
                loading().hide();
                luckyInfo = o;
                fillCards();
            }
        });

        // Starts the first hint timer so the hint shows 3000 ms after opening if the user has not
        // scratched yet.
        startTimer();

        EventTracker.trackShow("");
    }

    /**
     * Always reports the back press as handled, so leaving goes only through `tryExit`.
     */
    @Override
    public boolean onBackPressed() {
        tryExit();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rule_button) {
            DialogHelper.showMessageDialog(this, "刮中3个相同图案即可中奖", "", "", false, null);
            EventTracker.trackClick("", "");
        } else if (id == R.id.close) {
            tryExit();
        }
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    /**
     * Binds the amount cells (types 2 and 3) with the amount as text.
     */
    public class GoldViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView amountText;

        public GoldViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void initViews() {
            icon = findView(R.id.icon);
            amountText = findView(R.id.amount_text);
        }

        @Override
        public void onBind(int position) {
            LuckyItem item = getItem(position);
            if (item == null) return;

            amountText.setText(String.valueOf(item.amount));
            // Only type 3 swaps in the red-packet picture; type 2 keeps the icon from the layout.
            if (item.type == 3) {
                icon.setImageResource(R.drawable.ic_lucky_red_packet);
            }
        }
    }

    /**
     * Binds the picture cells, loading the item's asset path as a bitmap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void initViews() {
            icon = findView(R.id.image);
        }

        @Override
        public void onBind(int position) {
            LuckyItem item = getItem(position);
            if (item == null) return;

            // Type 1 cells are the matching icons; their views are recorded so `onCompleted` can
            // pulse them.
            if (item.type != 1) {
                icon.setImageBitmap(AppConfig.loadAssetBitmap(item.icon));
            } else {
                icon.setImageBitmap(AppConfig.loadAssetBitmap(item.icon));
                revealedIcons.add(icon);
            }
        }
    }

    @Override
    public int layoutId() {
        return R.layout.f_lucky;
    }
}
