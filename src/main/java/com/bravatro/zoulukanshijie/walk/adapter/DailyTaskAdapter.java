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
import ui.util.AnimationUtils2;

import com.android.base.view.ColorfulButton;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.remote.model.VmDailyTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds daily tasks, showing a button label and color by task type and state. Clicks go to the
 * listener.
 */
public class DailyTaskAdapter extends RecyclerView.Adapter {


    public final LayoutInflater inflater;
    public final ArrayList<VmDailyTask.CommonTaskBean> tasks;
    public OnTaskClickListener listener;
    /**
     * Holds only the timer from the latest startCountdown call.
     */
    public CountDownTimer countDownTimer;

    public interface OnTaskClickListener {
        void onTaskClick(VmDailyTask.CommonTaskBean daily);
    }

    public DailyTaskAdapter(Context context, ArrayList<VmDailyTask.CommonTaskBean> daily) {
        tasks = daily;
        inflater = LayoutInflater.from(context);
    }


    /**
     * times is in milliseconds and ticks come every 1000 ms. The returned timer does nothing until
     * the caller calls start().
     */
    public final CountDownTimer startCountdown(int times, ColorfulButton button) {
        countDownTimer = new CountDownTimer(times, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 5500 ms left shows "5s".
                long seconds = millisUntilFinished / 1000;
                button.setText(seconds + "s");
                button.setFillColor(App.resources().getColor(2131034210));
            }
            // Re-enables the button that onBindViewHolder disabled before starting the countdown.
            public void onFinish() {
                button.setText("立即领取");
                button.setEnabled(true);
                button.setFillColor(App.resources().getColor(2131034271));
                AnimationUtils2.startPulseShake(button, 1.0f, 1.0f, 7.0f, 1400);
            }
        };
        return countDownTimer;
    }

    public void setListener(OnTaskClickListener listener) { this.listener = listener; }

    @Override public int getItemCount() { return tasks.size(); }

    public static class DailyTaskHolder extends RecyclerView.ViewHolder {
        public ColorfulButton button; public TextView title, description, reward; public ImageView icon;
        public CountDownTimer timer;
        public DailyTaskHolder(View rootView) {
            super(rootView);
            icon = rootView.findViewById(2131231862);
            title = rootView.findViewById(2131231866);
            description = rootView.findViewById(2131231865);
            reward = rootView.findViewById(2131231864);
            button = rootView.findViewById(2131231861);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DailyTaskHolder daily = (DailyTaskHolder) holder;
        final VmDailyTask.CommonTaskBean task = tasks.get(position);
        // 复用的行先停掉上一个任务的倒计时
        Disposer.dispose(daily.timer);
        daily.button.setEnabled(true);
        // Parses the task's extra JSON on every bind and copies its values onto the task. A
        // missing key falls back to 0, true or "". A parse error or a value of another type throws
        // here and is caught. Task fields not yet assigned at that point keep their previous
        // values, and binding continues.
        try {
            JSONObject object = new JSONObject(task.extra);
            int videoCount, targetCount, countDownTime;
            countDownTime = object.has("countdown") ? (int) object.opt("countdown") : 0;
            targetCount = object.has("target") ? (int) object.opt("target") : 0;
            videoCount = object.has("count") ? (int) object.opt("count") : 0;
            boolean inner = object.has("inner") ? (boolean) object.opt("inner") : true;
            String jumpTime = object.has("jumpTimes") ? (String) object.opt("jumpTimes") : "";

            task.countTime = countDownTime;
            task.videoCount = videoCount;
            task.targetCount = targetCount;
            // stayTime is always 60, whatever extra contains.
            task.stayTime = 60;
            task.inner = inner;
            task.jumpTimes = jumpTime;
        } catch (Exception e) { e.printStackTrace(); }
        // State 0 is left to the per-type blocks below, which set their own label and color.
        switch (task.state){
            case 0: break;
            case 1:
                daily.button.setFillColor(App.resources().getColor(2131034271));
                daily.button.setText("立即领取");
                break;
            case 2:
                daily.button.setFillColor(App.resources().getColor(2131034252));
                daily.button.setText("已完成");
                break;
        }

        // task.type must not be null, or equals throws here.
        if (task.type.equals("2_1")){
            daily.title.setText(task.title + "(" + task.videoCount + "/" + task.targetCount + ")");
            daily.icon.setImageResource(2131492951);
            // Counts down only while a countdown is set and the video target is not yet reached.
            // The button stays disabled until the timer finishes.
            if ((task.countTime) > 0 && task.targetCount > task.videoCount){
                daily.button.setEnabled(false);
                daily.timer = startCountdown(task.countTime,daily.button).start();
            }
            // With no countdown, an unclaimed 2_1 task can be claimed right away.
            if (task.state == 0 && (task.countTime) == 0){
                daily.button.setText("立即领取");
                daily.button.setFillColor(App.resources().getColor(2131034268));
                AnimationUtils2.startPulseShake(daily.button, 1.0f, 1.0f, 7.0f, 1400);
            }
        }
        if (task.type.equals("2_2")){
            daily.title.setText(task.title);
            daily.icon.setImageResource(2131492948);
            if (task.state == 0){
                daily.button.setText("去完成");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }
        }
        if (task.type.equals("2_3")){ /*分享*/
            daily.icon.setImageResource(2131492946);
            daily.title.setText(task.title);
            if (task.state == 0){
                daily.button.setText("去分享");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }
        }
        if (task.type.equals("2_4")){
            daily.icon.setImageResource(2131492949);
            daily.title.setText(task.title);
            if (task.state == 0){
                daily.button.setText("去报名");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }else if (task.state == 2){
                daily.button.setText("去查看");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }

        }
        if (task.type.equals("2_5")){
            daily.icon.setImageResource(2131492947);
            daily.title.setText(task.title);
            if (task.state == 0){
                daily.button.setText("去邀请");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }
        }
        if (task.type.equals("3_1")){
            daily.icon.setImageResource(2131492933);
            daily.title.setText(task.title);
            if (task.state == 0){
                daily.button.setText("去完成");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }
        }
        if (task.type.equals("3_2")){
            daily.icon.setImageResource(2131492933);
            daily.title.setText(task.title);
            if (task.state == 0){
                daily.button.setText("去完成");
                daily.button.setFillColor(App.resources().getColor(2131034210));
            }
        }
        daily.description.setText(task.desc);
        daily.reward.setText(task.rewardMax+"");

        daily.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener after binding still applies.
                // With no listener, a click does nothing.
                if (listener!=null)listener.onTaskClick(task);
            }
        });
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(2131427414, parent, false);
        return new DailyTaskHolder(itemView);
    }
}
