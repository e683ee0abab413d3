/*
 * Binds a list of task beans to rows in a RecyclerView, all built from one layout held by
 * TaskNormalHolder. On each bind, onBindViewHolder parses the bean's extra JSON into its own
 * fields. It then shows either a progress bar or a description, sets the reward and the divider,
 * and picks a state icon. A tap on the state icon goes to the TaskClickListener set through
 * setListener. The adapter keeps the caller's list by reference and writes parsed values back into
 * its beans.
 */
package com.bravatro.zoulukanshijie.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ui.util.AnimatorUtils;

import com.bravatro.zoulukanshijie.remote.model.VmBusinessList;
import com.bravatro.zoulukanshijie.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TaskListAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    /**
     * Kept by reference, so getItemCount and the last-row divider check both use the list's
     * current size.
     */
    public ArrayList<VmBusinessList.TaskListBean> tasks;

    /**
     * May stay null; icon taps are then ignored.
     */
    public TaskClickListener listener;

    public TaskListAdapter(Context context, ArrayList<VmBusinessList.TaskListBean> tasks) {
        this.tasks = tasks;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }

    private TaskClickListener getOnAdapterClickListener() {
        return this.listener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses this layout whatever the viewType, which is what lets onBindViewHolder
        // always cast to TaskNormalHolder.
        View view = inflater.inflate(R.layout.re_task_normal, parent, false);
        return new TaskNormalHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        final VmBusinessList.TaskListBean task = tasks.get(position);
        // A null entry returns before any view is touched, so a recycled row keeps showing its
        // previous task.
        if (task == null) return;

        // 读取 extra 中的配置，缺省时使用默认值；解析失败时任务保持原值
        try {
            // The casts need exact JSON types: a Long or a string for target makes the cast throw,
            // and the catch is reached before any assignment.
            JSONObject extra = new JSONObject(task.extra);
            boolean inner = extra.has("inner") ? (boolean) extra.opt("inner") : true;

            String jumpTimes = extra.has("jumpTimes") ? (String) extra.opt("jumpTimes") : "";

            int target = extra.has("target") ? (int) extra.opt("target") : 0;
            int count = extra.has("count") ? (int) extra.opt("count") : 0;

            // On every successful parse, time is overwritten with 60 whatever the bean held.
            task.time = 60;
            task.inner = inner;
            task.jumpTimes = jumpTimes;
            task.target = target;
            task.count = count;

        } catch (Exception e) {
            e.printStackTrace();
        }

        TaskNormalHolder taskHolder = (TaskNormalHolder) viewHolder;
        TaskNormalHolder.getTitle(taskHolder).setText(task.title);


        // Both branches set both views' visibility because holders are recycled; e.g. count 3 with
        // target 10 gives a bar at 3 of max 10 and the text "3/10".
        if (task.type.equals("3_2")) {
            TaskNormalHolder.getProgressLayout(taskHolder).setVisibility(View.VISIBLE);
            TaskNormalHolder.getDescText(taskHolder).setVisibility(View.GONE);

            TaskNormalHolder.getProgressBar(taskHolder).setMax(task.target);
            TaskNormalHolder.getProgressBar(taskHolder).setProgress(task.count);
            TaskNormalHolder.getProgressText(taskHolder).setText(task.count + "/" + task.target);
        } else {
            TaskNormalHolder.getDescText(taskHolder).setVisibility(View.VISIBLE);
            TaskNormalHolder.getDescText(taskHolder).setText(task.desc);
            TaskNormalHolder.getProgressLayout(taskHolder).setVisibility(View.GONE);
        }

        // 最后一项不显示分割线
        if (position == tasks.size() - 1) {
            TaskNormalHolder.getDivider(taskHolder).setVisibility(View.GONE);
        } else {
            TaskNormalHolder.getDivider(taskHolder).setVisibility(View.VISIBLE);
        }

        // Turned into a String so setText treats it as text and not as a resource id.
        TaskNormalHolder.getRewardText(taskHolder).setText(task.rewardMin + "");


        // A fresh listener is attached on every bind, so a recycled holder reports the task it
        // currently shows. The adapter's listener is read at click time, so one set after binding
        // still applies.
        TaskNormalHolder.getStateIcon(taskHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnAdapterClickListener() != null) {
                    getOnAdapterClickListener().onTaskClick(task);
                }
            }
        });


        // 根据任务状态设置图标
        switch (task.state) {
            case 0:
                TaskNormalHolder.getStateIcon(taskHolder).setImageResource(R.mipmap.ic_task_go);
                break;
            case 1:
                TaskNormalHolder.getStateIcon(taskHolder).setImageResource(R.mipmap.ic_task_ok);
                AnimatorUtils.startPulseShake(TaskNormalHolder.getStateIcon(taskHolder), 1.0f, 1.0f, 7.0f, 1400);
                break;
            case 2:
                TaskNormalHolder.getStateIcon(taskHolder).setImageResource(R.mipmap.ic_task_done);
                break;
        }


    }

    /**
     * Finds the row's views once, when the holder is created, so binding only reads fields.
     */
    public static class TaskNormalHolder extends RecyclerView.ViewHolder {
        public View divider;

        public TextView title;
        public LinearLayout progressLayout;
        public TextView progressText;
        public ProgressBar progressBar;
        public TextView descText;
        public TextView rewardText;
        public ImageView stateIcon;

        public TaskNormalHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view_divider);
            title = itemView.findViewById(R.id.tv_title);
            descText = itemView.findViewById(R.id.tv_desc);
            rewardText = itemView.findViewById(R.id.tv_reward);
            stateIcon = itemView.findViewById(R.id.iv_state);

            progressLayout = itemView.findViewById(R.id.layout_progress);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressText = itemView.findViewById(R.id.tv_progress);
        }

        public static TextView getTitle(TaskNormalHolder holder) {
            return holder.title;
        }

        public static LinearLayout getProgressLayout(TaskNormalHolder holder) {
            return holder.progressLayout;
        }

        public static TextView getDescText(TaskNormalHolder holder) {
            return holder.descText;
        }

        public static ProgressBar getProgressBar(TaskNormalHolder holder) {
            return holder.progressBar;
        }

        public static TextView getProgressText(TaskNormalHolder holder) {
            return holder.progressText;
        }

        public static View getDivider(TaskNormalHolder holder) {
            return holder.divider;
        }

        public static TextView getRewardText(TaskNormalHolder holder) {
            return holder.rewardText;
        }

        public static ImageView getStateIcon(TaskNormalHolder holder) {
            return holder.stateIcon;
        }
    }

    // 接口：任务点击
    public interface TaskClickListener {
        void onTaskClick(VmBusinessList.TaskListBean task);


    }

}
