/*
 * Shows the user-agreement dialog over MainActivity and reports the user's choice. newInstance
 * stores the context and callback in plain fields. Those fields are lost when the fragment is
 * recreated, so onCreateDialog then takes the host activity and points the callback at
 * MainActivity.onAgreed. The span text holds two links that open the agreement and privacy pages
 * in PermissionActivity. Agree runs the callback and dismisses; close finishes the host. onStart
 * widens the window to screen width and stops outside taps from closing it.
 */
package com.bravatro.zoulukanshijie.song.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lib.base.core.common.TipCallback;
import modules.app.core.helper.common.WebUrls;
import app.share.media.stat.EventTracker;

import com.android.base.controller.BaseActivity;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.support_tech.browser.PermissionActivity;
import com.bravatro.zoulukanshijie.utils.SpanUtils;
import com.bravatro.zoulukanshijie.R;

import io.reactivex.annotations.NonNull;

public class PermissionDialog extends DialogFragment {
    /**
     * Set only by newInstance and not saved in arguments, so it is null after recreation until
     * onCreateDialog restores it.
     */
    public Context context;
    public TipCallback listener;

    public static PermissionDialog newInstance(Context context, TipCallback listener) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.context = context;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (context == null) {// 重建后字段为空，取回宿主
            context = getActivity();
            // The host must be a MainActivity, or this cast throws.
            listener = ((MainActivity) context)::onAgreed;
        }
        EventTracker.trackShow("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.gzh_dialog_permission, null);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView agree = view.findViewById(R.id.tv_agree);
        TextView content = view.findViewById(R.id.tv_content);
        // Lets the long policy text scroll inside its own TextView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The notice is built segment by segment with grey and orange colours; the orange link
        // segments carry ClickableSpans.
        SpanUtils spanUtils = SpanUtils.with((TextView) view.findViewById(R.id.tv_span));
        spanUtils.append("你可以通过阅读完整版")
                .setForegroundColor(Color.parseColor("#666666"));
        spanUtils.append("《用户协议》")
                .setForegroundColor(Color.parseColor("#FF7A1A"))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull View widget) {
                        String agreementUrl = WebUrls.buildUrl("agreement.html");
                        // Needs the context to be a BaseActivity for PermissionActivity to open
                        // the page.
                        PermissionActivity.invoke((BaseActivity) context, agreementUrl);
                    }
                });
        spanUtils.append("").setForegroundColor(Color.parseColor("#666666"))
                .append("").setForegroundColor(Color.parseColor("#FF7A1A"))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull View widget) {
                        String privacyPolicyUrl = WebUrls.buildUrl("privacy.html");
                        PermissionActivity.invoke((BaseActivity) context, privacyPolicyUrl);
                    }
                });
        spanUtils.append("了解详细信息。如你同意,请点击“同意”开始接受我们的服务")
                .setForegroundColor(Color.parseColor("#666666"));
        spanUtils.create();
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the host learns of the agreement while the
                // dialog is still attached.
                if (listener != null) {
                    listener.onTip();
                }
                dismiss();
                EventTracker.trackClick("", "");
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).finish();
                dismiss();
                EventTracker.trackClick("", "");
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Set in onStart, once the dialog's window exists: full screen width in pixels, keeping
        // the window's current height.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Blocks dismissal by outside taps; the only exits the layout provides are the two
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);
    }
}
