/*
 * Shows a modal spinner for a given context. show() builds one title-less Dialog holding a
 * ProgressBar on a transparent window the first time and reuses it after that. hide() and
 * dismiss() close it only while it is showing, so repeated calls in any order do nothing extra.
 */
package com.android.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 模态加载框：一个居中的转圈，点外部不消失。
 */
public class Loading {
    private final Context context;
    private Dialog dialog;

    public Loading(Context context) {
        this.context = context;
    }

    public void show() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity has no usable window for a dialog, so show()
            // returns before building or showing one.
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismiss() {
        hide();
    }
}
