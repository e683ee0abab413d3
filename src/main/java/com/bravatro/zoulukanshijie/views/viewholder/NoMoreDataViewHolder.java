/*
 * Shows the footer row at the bottom of a list in one of three states, and starts in the loading
 * state. initViews looks up the progress bar and the message text in the given layout. If the text
 * is missing, it inflates the shared footer layout into the root view and looks again. The public
 * show methods all go through show(), which toggles the spinner and sets the text.
 */
package com.bravatro.zoulukanshijie.views.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;

/**
 * 列表底部：加载中（转圈 + 文字）、加载失败、没有更多了，三种状态切换。
 * <p>
 * 传入的布局若已含 no_more_progress / no_more_text 就直接用；否则把 no_more_data 布局放进它的根 View。
 * 新建时处于加载中。
 */
public class NoMoreDataViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;
    public TextView messageText;

    public NoMoreDataViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        showLoading();
    }

    @Override
    public void initViews() {
        progressBar = findView(R.id.no_more_progress);
        messageText = findView(R.id.no_more_text);
        // The fallback needs the item view to be a ViewGroup. Otherwise both fields may stay null,
        // and show() then does nothing.
        if (messageText == null && itemView instanceof ViewGroup) {
            // attachToRoot is true, so the footer views become children of itemView and findView
            // can find them.
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.no_more_data, (ViewGroup) itemView, true);
            progressBar = findView(R.id.no_more_progress);
            messageText = findView(R.id.no_more_text);
        }
    }

    public void showLoading() {
        show(true, "正在加载...");
    }

    public void showError() {
        show(false, "加载失败，请稍后重试");
    }

    public void showNoMore(String message) {
        // Both null and empty messages fall back to the default "no more" text.
        show(false, TextUtils.isEmpty(message) ? "没有更多了" : message);
    }

    public final void show(boolean loading, String message) {
        // Each view is null-checked on its own, so a layout that has only one of the two views
        // still works.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (messageText != null) {
            messageText.setText(message);
        }
    }
}
