/*
 * Shows an inflated layout as a full-screen dialog fragment over a dimmed background. create()
 * stores the layout id in the arguments, and the chained setters keep the binder and listeners in
 * fields. show(host) adds the fragment only when the host can still take a transaction.
 * onCreateView wraps the layout in a FrameLayout whose background click closes the overlay, and
 * onViewCreated hands the inner layout to the binder. dismiss(), onDismiss and onDestroy all go
 * through notifyDismiss, so the dismiss listener runs at most once per show.
 */
package com.android.base.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 全屏半透明遮罩弹窗：展开 layout 居中显示，视图建好后交给 ViewBinder。
 * 恢复（显示/宿主 resume）时调 resumeListener；每次关闭只调一次 dismissListener。
 */
public class Overlay extends DialogFragment {
    private static final String KEY_LAYOUT = "overlay_layout";

    private ViewBinder viewBinder;
    private Runnable resumeListener;
    private Runnable dismissListener;
    /**
     * Set by notifyDismiss so the listener fires once; show(host) clears it so a reused instance
     * notifies again.
     */
    private boolean dismissNotified;

    public static Overlay create(@LayoutRes int layoutId) {
        Overlay overlay = new Overlay();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layoutId);
        overlay.setArguments(args);
        return overlay;
    }

    public static Alert alert(String message) {
        return new Alert(message);
    }

    public Overlay cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public Overlay setViewBinder(ViewBinder binder) {
        viewBinder = binder;
        return this;
    }

    public Overlay setResumeListener(Runnable listener) {
        resumeListener = listener;
        return this;
    }

    public Overlay setDismissListener(Runnable listener) {
        dismissListener = listener;
        return this;
    }

    public void show(FragmentActivity host) {
        if (host == null || host.isFinishing() || host.isDestroyed()) return;
        FragmentManager manager = host.getSupportFragmentManager();
        // Committing after state is saved throws, and an added fragment cannot be added twice, so
        // both cases are skipped silently.
        if (manager.isStateSaved() || isAdded()) return;
        dismissNotified = false;
        show(manager, "Overlay");
    }

    @Override
    public void dismiss() {
        // A fragment that is not attached to a manager has no dialog to close, so only the
        // listener is notified.
        if (getFragmentManager() == null) {// 还没 show
            notifyDismiss();
            return;
        }
        // Allowing state loss lets a dismiss that arrives after onSaveInstanceState go through
        // instead of throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent no-title theme and the full-size transparent window let the frame cover
        // the whole screen, and FLAG_DIM_BEHIND at 0.6 darkens what lies behind.
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.6f);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireActivity());
        // 用 Activity 的主题展开内容
        View content = LayoutInflater.from(requireActivity())
                .inflate(requireArguments().getInt(KEY_LAYOUT), frame, false);
        // Inflating with frame as the parent but without attaching gives the content
        // FrameLayout.LayoutParams, which makes this cast hold; content with no gravity of its own
        // is centered.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        content.setClickable(true);// 点内容不算点外部
        frame.addView(content, params);
        // The frame itself is the outside area; tapping it closes the overlay only while
        // cancelable is true.
        frame.setOnClickListener(v -> {
            if (isCancelable()) {
                dismiss();
            }
        });
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewBinder != null) {
            // The frame holds nothing but the inflated content, so child 0 is the caller's layout
            // rather than the wrapper.
            viewBinder.bind(this, ((ViewGroup) view).getChildAt(0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the listener fires on the first show and again each time
        // the host returns to the foreground.
        if (resumeListener != null) {
            resumeListener.run();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyDismiss();
    }

    private void notifyDismiss() {
        if (dismissNotified) return;
        dismissNotified = true;
        if (dismissListener != null) {
            dismissListener.run();
        }
    }

    public interface ViewBinder {
        void bind(Overlay overlay, View view);
    }

    /** 系统样式的提示框，一个确定按钮 */
    public static class Alert {
        private final String message;
        private String positive;

        Alert(String message) {
            this.message = message;
        }

        public Alert positive(String label) {
            positive = label;
            return this;
        }

        /**
         * Shows a plain AlertDialog directly, not as a fragment, after the same host checks as
         * Overlay.show.
         */
        public void show(FragmentActivity host) {
            if (host == null || host.isFinishing() || host.isDestroyed()) return;
            new AlertDialog.Builder(host)
                    .setMessage(message)
                    .setPositiveButton(positive, null)
                    .show();
        }
    }
}
