/*
 * Shows a task tab: a cash bag progress bar with a claim button above a list of tasks fetched from
 * TaskApi. Each onVisible calls loadTaskList, whose success hides the loading layout, fills the
 * cash view, sorts the tasks into shared lists and installs a new TaskListAdapter with a click
 * listener. Clicking a task in state 0 starts a browser reading task or a reward video ad, and
 * clicking one in state 1 claims its reward. Reward and cash-out results open a RewardDialog whose
 * dismissal reloads the list. Requests are tied to the inherited disposables, and the static
 * one-line helpers at the end forward to instance members for the anonymous classes.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.util.DimenUtil;
import lib.base.core.util.ToastUtil;
import app.base.core.callback.ResultCallback;
import lib.base.core.common.TipCallback;
import app.presenter.BaseObserver;
import app.remote.api.MiscApi;
import app.remote.api.TaskApi;
import event.report.ReasonReporter;
import app.ad.overlay.RewardDialog;
import app.ad.util.AdEnvironment;
import app.ad.util.ClickThrottle;
import app.ad.view.RewardVideoAdLoader;
import ad.callback.SingleCallback;
import app.share.media.stat.EventTracker;
import ui.util.AnimatorUtils;

import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.controller.task.BrowserReadTask;
import com.bravatro.zoulukanshijie.remote.model.VmBusinessList;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.song.adapter.TaskListAdapter;

import app.share.media.EventDispatcher;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeTask extends HomeBase {
    public TextView titleText;
    public TextView tipText;
    public ProgressBar cashProgress;
    public ImageView cashButton;
    public ImageView bagIcon;
    public TextView progressText;
    public RecyclerView taskList;
    public RelativeLayout loadingLayout;
    /**
     * Rotation shown while the bag is full; updateCashView cancels the previous one before
     * starting another, and onDestroyView cancels it.
     */
    public Animator bagAnimator;
    /**
     * The four task lists are cleared and refilled by sortTasks on every load; allTasks is the
     * same instance each time and is the list handed to the adapter.
     */
    public ArrayList<VmBusinessList.TaskListBean> allTasks = new ArrayList<>();
    public ArrayList<VmBusinessList.TaskListBean> pendingTasks = new ArrayList<>();
    public ArrayList<VmBusinessList.TaskListBean> runningTasks = new ArrayList<>();
    public ArrayList<VmBusinessList.TaskListBean> finishedTasks = new ArrayList<>();
    /**
     * In the shown code this list is only ever cleared, in onDestroy and onDestroyView.
     */
    public ArrayList<Integer> pendingIds = new ArrayList<>();

    /**
     * Factory that stores the parent Home in the inherited homeFragment field.
     */
    public static HomeTask newInstance(Home homeFragment) {
        HomeTask homeTask = new HomeTask();
        homeTask.homeFragment = homeFragment;
        return homeTask;
    }

    public void onInit() {
        super.onInit();
        EventTracker.trackShow("");
        this.titleText = this.findView(R.id.tv_task_head);
        this.tipText = this.findView(R.id.tv_task_tip);
        this.cashProgress = this.findView(R.id.pb_task_cash);
        this.cashButton = this.findView(R.id.iv_task_cash);
        this.bagIcon = this.findView(R.id.iv_task_bag);
        this.progressText = this.findView(R.id.tv_bag_progress);
        this.taskList = this.findView(R.id.rv_task_list);
        this.loadingLayout = this.findView(R.id.rl_loading);
        // The loading layout stays visible until a load succeeds; the error path in loadTaskList
        // does not hide it.
        this.loadingLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(this.getActivity());
        this.taskList.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    public void onVisible() {
        super.onVisible();
        // Reloads on every show, so returning to the tab refreshes counts and states and replaces
        // the adapter.
        this.loadTaskList();
    }

    public final void loadTaskList() {
        TaskApi.getInstance().getBusinessList().subscribe(new BaseObserver<VmBusinessList>(this.disposables) {
            public void onSuccess(VmBusinessList data) {
                HomeTask.getLoadingLayout(HomeTask.this).setVisibility(View.GONE);
                HomeTask.updateCashViewAccess(HomeTask.this, data);
                // sortTasks returns null when the response or its task list is null, and that null
                // is passed to the adapter as is.
                ArrayList tasks = HomeTask.filterTasks(HomeTask.this, data);
                TaskListAdapter adapter = new TaskListAdapter(HomeTask.this.getActivity(), tasks);
                HomeTask.setAdapterListener(HomeTask.this, adapter);
                HomeTask.getTaskList(HomeTask.this).setAdapter(adapter);
            }

            public void onApiError(ApiException error) {
                super.onApiError(error);
            }
        });
    }

    public final void updateCashView(final VmBusinessList data) {
        // The bar's max is the target and its progress is the bag count; the text reads, for
        // example, "3/5".
        this.cashProgress.setMax(data.taskCash.target);
        this.cashProgress.setProgress(data.taskCash.bagCount);
        this.progressText.setText(data.taskCash.bagCount + "/" + data.taskCash.target);
        this.tipText.setText("");
        // The bag counts as full when bagCount reaches the target, so 5/5 and 6/5 both show and
        // spin the icon. The old animator is cancelled first so repeated loads do not stack
        // rotations.
        if(data.taskCash.bagCount >= data.taskCash.target) {
            DimenUtil.show(this.bagIcon);
            AnimatorUtils.cancelAll(this.bagAnimator);
            this.bagAnimator = AnimatorUtils.startRotation(this.bagIcon);
        }

        // The listener captures this response and is replaced on each load, so a click always
        // checks the most recent counts.
        this.cashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(data.taskCash.bagCount >= data.taskCash.target) {
                    HomeTask.claimCashBagAccess(HomeTask.this);
                } else {
                    // Shows a fixed message when the bag is not yet full.
                    ToastUtil.show("\u91d1\u9774\u4e0d\u8db3\uff0c\u5feb\u53bb\u505a\u4efb\u52a1\u5427");
                }

            }
        });
    }

    // Orders tasks as: in progress, then not started, then finished; lucky tasks go first in each group
    public final ArrayList<VmBusinessList.TaskListBean> sortTasks(VmBusinessList data) {
        // A null response or task list returns null and leaves the previous lists untouched.
        // Example: A(state 0), B(1), C(0, luck), D(2) gives running [B], pending [C, A], finished
        // [D], so the result is B, C, A, D. Lucky tasks are inserted at index 0, so several lucky
        // tasks in one group end up in reverse arrival order, and states other than 0, 1 and 2 are
        // left out.
        if(data != null && data.taskList != null) {
            if(this.allTasks.size() > 0) {
                this.allTasks.clear();
            }

            if(this.pendingTasks.size() > 0) {
                this.pendingTasks.clear();
            }

            if(this.runningTasks.size() > 0) {
                this.runningTasks.clear();
            }

            if(this.finishedTasks.size() > 0) {
                this.finishedTasks.clear();
            }

            Iterator iterator = data.taskList.iterator();

            while(iterator.hasNext()) {
                VmBusinessList.TaskListBean bean = (VmBusinessList.TaskListBean)iterator.next();
                if(bean.state == 0) {
                    if(bean.luck) {
                        this.pendingTasks.add(0, bean);
                    } else {
                        this.pendingTasks.add(bean);
                    }
                }

                if(bean.state == 1) {
                    if(bean.luck) {
                        this.runningTasks.add(0, bean);
                    } else {
                        this.runningTasks.add(bean);
                    }
                }

                if(bean.state == 2) {
                    if(bean.luck) {
                        this.finishedTasks.add(0, bean);
                    } else {
                        this.finishedTasks.add(bean);
                    }
                }
            }

            this.allTasks.addAll(this.runningTasks);
            this.allTasks.addAll(this.pendingTasks);
            this.allTasks.addAll(this.finishedTasks);
            return this.allTasks;
        } else {
            return null;
        }
    }

    public final void setTaskClickListener(TaskListAdapter adapter) {
        adapter.setListener(new TaskListAdapter.TaskClickListener() {
            public void onTaskClick(VmBusinessList.TaskListBean data) {
                // A non-empty h5Jump other than "chuanshanjia" marks a browser task; everything
                // else is run as a reward video ad. In both branches state 0 starts the task,
                // state 1 claims the reward only when ClickThrottle.allowClick() returns true, and
                // state 2 does nothing.
                if(!TextUtils.isEmpty(data.h5Jump) && !data.h5Jump.equals("chuanshanjia")) {
                    if(data.state == 0) {
                        HomeTask.startBrowserTaskAccess(HomeTask.this, data);
                        EventTracker.trackClick("", "" + data.title + "");
                    } else if(data.state == 1 && ClickThrottle.allowClick()) {
                        HomeTask.reportTaskById(HomeTask.this, data.taskId);
                        EventTracker.trackClick("", "" + data.title + "");
                    }
                } else {
                    if(data.state == 0) {
                        HomeTask.startAdTask(HomeTask.this, data);
                        EventTracker.trackClick("", "" + data.title + "");
                    } else if(data.state == 1 && ClickThrottle.allowClick()) {
                        HomeTask.reportTaskById(HomeTask.this, data.taskId);
                        EventTracker.trackClick("", "" + data.title + "");
                    }

                }
            }
        });
    }

    public final void reportTaskCompletion(int taskId) {
        // Claims the reward for a task in state 1; success shows a RewardDialog with the returned
        // amount and type 2, whose dismissal reloads the list, and an error shows its message in a
        // toast.
        TaskApi.getInstance().receiveTask(taskId).subscribe(new BaseObserver<VmResultInt>(this.disposables) {
            public void onApiError(ApiException error) {
                super.onApiError(error);
                ToastUtil.show(error.getMessage());
            }

            public void onSuccess(VmResultInt data) {
                RewardDialog.create(HomeTask.this, data.result, 2, "", new TipCallback() {
                    public void onTip() {
                        HomeTask.refreshTaskList(HomeTask.this);
                    }
                });
            }
        });
    }

    public final void startBrowserReadTask(VmBusinessList.TaskListBean data) {
        String url = data.h5Jump;
        // A time of 0 becomes 60 seconds, and an empty jumpTimes means 0 required pages. For
        // example, time 0 with jumpTimes "3" gives 60 s and 3 pages; a non-numeric jumpTimes makes
        // parseInt throw NumberFormatException.
        int seconds = data.time == 0?60:data.time;
        int requiredPages = TextUtils.isEmpty(data.jumpTimes)?0:Integer.parseInt(data.jumpTimes);
        this.open(BrowserReadTask.create(this, url, seconds, data.taskId, data.rewardMin, data.rewardMax, 0, requiredPages));
    }

    public final void showAdTaskDialog(final VmBusinessList.TaskListBean data) {
        // When the ad is shown, the task is reported done through MiscApi and the list reloads; a
        // failed report is sent to ReasonReporter under "readTask". The result callback below is
        // empty, so ad load errors are ignored.
        RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(this, "", 0, new SingleCallback() {
            public void onShow() {
                MiscApi.getInstance().finishTask(data.taskId).subscribe(new BaseObserver<VmResultString>(HomeTask.getRequestLifecycle(HomeTask.this)) {
                    public void onSuccess(VmResultString data) {
                        HomeTask.refreshTaskList(HomeTask.this);
                    }

                    public void onApiError(ApiException error) {
                        super.onApiError(error);
                        ReasonReporter.reportGold("readTask", error.getDisplayMessage());
                    }
                });
            }
        }, AdEnvironment.bannerSlotId);
        adLoader.setResultCallback(new ResultCallback<String>() {
            public void back(String errorMsg) {
            }
        });
        adLoader.show();
    }

    public final void claimCashBag() {
        // Cashes out the full bag: success hides the bag icon and shows a type 3 RewardDialog, and
        // its dismissal ends and clears the rotation before reloading, so the next full bag starts
        // a new animator.
        TaskApi.getInstance().cashOut().subscribe(new BaseObserver<VmResultInt>(this.disposables) {
            public void onSuccess(VmResultInt data) {
                DimenUtil.hide(HomeTask.getBagIcon(HomeTask.this));
                RewardDialog.create(HomeTask.this, data.result, 3, "", new TipCallback() {
                    public void onTip() {
                        if(HomeTask.getBagAnimator(HomeTask.this) != null) {
                            HomeTask.getBagAnimator(HomeTask.this).end();
                            HomeTask.setBagAnimator(HomeTask.this, null);
                        }

                        HomeTask.refreshTaskList(HomeTask.this);
                    }
                });
            }

            public void onApiError(ApiException error) {
                super.onApiError(error);
                ToastUtil.show(error.getDisplayMessage());
            }
        });
    }

    public void onInvisible() {
        super.onInvisible();
    }

    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
        if(this.pendingIds != null && this.pendingIds.size() > 0) {
            this.pendingIds.clear();
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        // Stops the rotation together with the view so it does not keep running on a discarded
        // view.
        AnimatorUtils.cancelAll(this.bagAnimator);
        if(this.pendingIds != null && this.pendingIds.size() > 0) {
            this.pendingIds.clear();
        }

    }

    public int layoutId() {
        return R.layout.frag_home_task;
    }

    /**
     * This and the following static methods only forward to an instance method or field of the
     * given fragment; the anonymous listeners and observers above call them.
     */
    public static void refreshTaskList(HomeTask fragment) {
        fragment.loadTaskList();
    }

    public static void reportTaskById(HomeTask fragment, int taskId) {
        fragment.reportTaskCompletion(taskId);
    }

    public static void startBrowserTaskAccess(HomeTask fragment, VmBusinessList.TaskListBean task) {
        fragment.startBrowserReadTask(task);
    }

    public static void claimCashBagAccess(HomeTask fragment) {
        fragment.claimCashBag();
    }

    public static void startAdTask(HomeTask fragment, VmBusinessList.TaskListBean task) {
        fragment.showAdTaskDialog(task);
    }

    public static RelativeLayout getLoadingLayout(HomeTask fragment) {
        return fragment.loadingLayout;
    }

    public static void updateCashViewAccess(HomeTask fragment, VmBusinessList data) {
        fragment.updateCashView(data);
    }

    public static ArrayList filterTasks(HomeTask fragment, VmBusinessList data) {
        return fragment.sortTasks(data);
    }

    public static RecyclerView getTaskList(HomeTask fragment) {
        return fragment.taskList;
    }

    public static void setAdapterListener(HomeTask fragment, TaskListAdapter adapter) {
        fragment.setTaskClickListener(adapter);
    }

    public static ImageView getBagIcon(HomeTask fragment) {
        return fragment.bagIcon;
    }

    public static CompositeDisposable getRequestLifecycle(HomeTask fragment) {
        return fragment.disposables;
    }

    public static Animator getBagAnimator(HomeTask fragment) {
        return fragment.bagAnimator;
    }

    /**
     * Assigns the fragment's animator and returns the value just assigned.
     */
    public static Animator setBagAnimator(HomeTask fragment, Animator animator) {
        return fragment.bagAnimator = animator;
    }
}
