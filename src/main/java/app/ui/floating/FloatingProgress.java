/*
 * Shows a small progress panel at the bottom of an activity's window. The panel is added through
 * the WindowManager rather than the view hierarchy, and has a title, a progress bar, a percent
 * label and a close button. The constructor prepares the layout params and inflates the view once;
 * show and dismiss add and remove it, and the attached flag keeps either call from repeating.
 * setProgress and setTitle update the inflated views whether or not the panel is attached.
 */
package app.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.lib.helper.SpanBuilder;

import com.android.base.application.BaseApp;
import com.bravatro.zoulukanshijie.R;

import java.util.Locale;

public class FloatingProgress implements View.OnClickListener {
    public Activity activity;
    public RelativeLayout rootView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public TextView titleView, percentView;
    public ProgressBar progressBar;
    public boolean attached;

    public FloatingProgress(Activity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The panel is neither focusable nor touch-modal, so it never takes keyboard focus and
        // touches outside it still reach the activity below.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.gravity = Gravity.BOTTOM;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ensureView();
    }

    /**
     * Removal is skipped unless the panel was added. A removal error from the window manager is
     * logged, and the flag is cleared either way so that a later show can add the panel again.
     */
    public void dismiss() {
        if (attached && null != windowManager && null != rootView) {
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            attached = false;
        }
    }

    public void setProgress(int progress) {
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
        if (null != percentView) {
            percentView.setText(String.format(Locale.CHINA, "", progress));
        }

    }

    /**
     * Inflates lazily and only once, caching the child views; it returns null if there is no
     * activity.
     */
    public final View ensureView() {
        if (null == rootView && null != activity) {
            rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.widget_download_progress, null);
            titleView = rootView.findViewById(R.id.tv_title);
            progressBar = rootView.findViewById(R.id.progress_bar);
            percentView = rootView.findViewById(R.id.tv_percent);
            ImageView closeView = rootView.findViewById(R.id.btn_progress_close);
            closeView.setOnClickListener(this);
        }
        return rootView;
    }

    public void setTitle(String title) {
        if (null != titleView) {
            String s = "" + BaseApp.instance().getString(R.string.app_name)
                    + title + "";
            // Colours the first five characters of the combined text orange (#FF7A1A).
            SpanBuilder builder = SpanBuilder.of(s).color(Color.parseColor("#FF7A1A"), 0, 5);
            titleView.setText(builder.build());
        }
    }

    public FloatingProgress show() {
        // Adds the lazily inflated view only when it is not already attached, and returns this so
        // calls can be chained.
        if (!attached && null != windowManager && null != layoutParams) {
            try {
                windowManager.addView(ensureView(), layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            attached = true;
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled, and it removes the panel from the window.
        switch (v.getId()) {
            case R.id.btn_progress_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
