/*
 * Binds a list of daily tasks to rows with an icon, title, description, reward and one action
 * button. On each bind the task's extra JSON is parsed into fields on the task object itself. The
 * state then picks a base button look, and the task type sets the icon, the title and, for state
 * 0, the button's label and color. Video tasks may run a per-row CountDownTimer that keeps the
 * button disabled until it ends; the holder stores that timer so the next bind of a recycled row
 * stops it first. Button taps go to the optional listener with the bound task.
 */
package com.bravatro.zoulukanshijie.walk.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.share.media.Disposer;
import ui.util.AnimatorUtils;

import com.android.base.view.ColorfulButton;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.remote.model.VmDailyTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class DailyTaskAdapter extends RecyclerView.Adapter {


    public final LayoutInflater inflater;
    /**
     * The caller's list is kept as the same reference, not copied; getItemCount reads its size
     * live.
     */
    public final ArrayList<VmDailyTask.CommonTaskBean> tasks;
    /**
     * May stay null; taps are then ignored.
     */
    public OnTaskClickListener listener;
    /**
     * Holds whichever timer startCountdown created most recently; each row tracks its own timer in
     * DailyTaskHolder.timer.
     */
    public CountDownTimer countDownTimer;

    public interface OnTaskClickListener {
        void onTaskClick(VmDailyTask.CommonTaskBean task);
    }

    public DailyTaskAdapter(Context context, ArrayList<VmDailyTask.CommonTaskBean> tasks) {
        this.tasks = tasks;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Runs for millis ms and ticks every 1000 ms. The returned timer does nothing until
     * the caller calls start().
     */
    public final CountDownTimer startCountdown(int millis, ColorfulButton button) {
        // Each tick shows whole seconds left by integer division, e.g. 4500 ms left shows "4s";
        // onFinish re-enables the button, switches it to the claim color and starts the pulse
        // shake.
        countDownTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                button.setText(seconds + "s");
                button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }
            public void onFinish() {
                button.setText("立即领取");
                button.setEnabled(true);
                button.setFillColor(App.resources().getColor(R.color.color_task_claim));
                AnimatorUtils.startPulseShake(button, 1.0f, 1.0f, 7.0f, 1400);
            }
        };
        return countDownTimer;
    }

    public void setListener(OnTaskClickListener listener) { this.listener = listener; }

    @Override public int getItemCount() { return tasks.size(); }

    public static class DailyTaskHolder extends RecyclerView.ViewHolder {
        public ColorfulButton button; public TextView title, description, reward; public ImageView icon;
        /**
         * Set only when a video task starts a countdown on this row; onBindViewHolder disposes it
         * on the row's next bind.
         */
        public CountDownTimer timer;
        public DailyTaskHolder(View rootView) {
            super(rootView);
            icon = rootView.findViewById(R.id.task_icon);
            title = rootView.findViewById(R.id.task_title);
            description = rootView.findViewById(R.id.task_subtitle);
            reward = rootView.findViewById(R.id.task_reward);
            button = rootView.findViewById(R.id.task_button);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DailyTaskHolder instances.
        DailyTaskHolder taskHolder = (DailyTaskHolder) holder;
        final VmDailyTask.CommonTaskBean task = tasks.get(position);
        // 复用的行先停掉上一个任务的倒计时
        Disposer.dispose(taskHolder.timer);
        // A recycled row may have been disabled by an earlier countdown, so the button is
        // re-enabled before the type blocks decide its state.
        taskHolder.button.setEnabled(true);
        try {
            // Keys absent from extra fall back to 0, true or an empty string; the (int) and
            // (boolean) casts only succeed when the parsed value is boxed as exactly that type.
            JSONObject extra = new JSONObject(task.extra);
            int videoCount, targetCount, countDownTime;
            countDownTime = extra.has("countdown") ? (int) extra.opt("countdown") : 0;
            targetCount = extra.has("target") ? (int) extra.opt("target") : 0;
            videoCount = extra.has("count") ? (int) extra.opt("count") : 0;
            boolean inner = extra.has("inner") ? (boolean) extra.opt("inner") : true;
            String jumpTimes = extra.has("jumpTimes") ? (String) extra.opt("jumpTimes") : "";

            // All reads finish before any assignment, so if parsing or a cast throws, none of
            // these task fields change and the task keeps its earlier values.
            task.countTime = countDownTime;
            task.videoCount = videoCount;
            task.targetCount = targetCount;
            // stayTime is set to 60 on every bind, whatever extra holds.
            task.stayTime = 60;
            task.inner = inner;
            task.jumpTimes = jumpTimes;
        } catch (Exception e) { e.printStackTrace(); }
        // State 0 leaves the button to the type blocks below; a state other than 0, 1 or 2 changes
        // nothing here.
        switch (task.state){
            case 0: break;
            case 1:
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_claim));
                taskHolder.button.setText("立即领取");
                break;
            case 2:
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_done));
                taskHolder.button.setText("已完成");
                break;
        }

        if (task.type.equals("2_1")){
            taskHolder.title.setText(task.title + "(" + task.videoCount + "/" + task.targetCount + ")");
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_video);
            // A countdown runs only while countTime is positive and the target is not yet reached.
            // For example, count 2 of target 5 with countdown 30000 disables the button for 30
            // seconds.
            if ((task.countTime) > 0 && task.targetCount > task.videoCount){
                taskHolder.button.setEnabled(false);
                taskHolder.timer = startCountdown(task.countTime,taskHolder.button).start();
            }
            // With no countdown and state 0, the video task is shown as claimable at once, with
            // its own color and the pulse shake.
            if (task.state == 0 && (task.countTime) == 0){
                taskHolder.button.setText("立即领取");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_claim_now));
                AnimatorUtils.startPulseShake(taskHolder.button, 1.0f, 1.0f, 7.0f, 1400);
            }
        }
        if (task.type.equals("2_2")){
            taskHolder.title.setText(task.title);
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_claim);
            if (task.state == 0){
                taskHolder.button.setText("去完成");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }
        }
        if (task.type.equals("2_3")){ /*分享*/
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_share);
            taskHolder.title.setText(task.title);
            if (task.state == 0){
                taskHolder.button.setText("去分享");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }
        }
        if (task.type.equals("2_4")){
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_race);
            taskHolder.title.setText(task.title);
            if (task.state == 0){
                taskHolder.button.setText("去报名");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }else if (task.state == 2){
                taskHolder.button.setText("去查看");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }

        }
        if (task.type.equals("2_5")){
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_invite);
            taskHolder.title.setText(task.title);
            if (task.state == 0){
                taskHolder.button.setText("去邀请");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }
        }
        if (task.type.equals("3_1")){
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_read);
            taskHolder.title.setText(task.title);
            if (task.state == 0){
                taskHolder.button.setText("去完成");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }
        }
        if (task.type.equals("3_2")){
            taskHolder.icon.setImageResource(R.mipmap.ic_daily_read);
            taskHolder.title.setText(task.title);
            if (task.state == 0){
                taskHolder.button.setText("去完成");
                taskHolder.button.setFillColor(App.resources().getColor(R.color.color_task_go));
            }
        }
        taskHolder.description.setText(task.desc);
        taskHolder.reward.setText(task.rewardMax+"");

        // A new listener is set on every bind so it captures this row's task; the listener field
        // is read at tap time, so setListener also works when called after binding.
        taskHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)listener.onTaskClick(task);
            }
        });
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since RecyclerView
        // attaches item views itself.
        View itemView = inflater.inflate(R.layout.item_daily_task, parent, false);
        return new DailyTaskHolder(itemView);
    }
}
