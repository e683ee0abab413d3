/*
 * Lets the user type an invite code and submit it through FriendApi.queryBoundStatus. onInit hides
 * the loading layout, wires the back, clear and submit buttons and gives the input a 12 sp hint. A
 * successful request shows a toast and then calls the TipCallback given to newInstance, if any; an
 * API error shows the error's display message. The static getters hand out the input, the callback
 * and the inherited disposables, the last of which ties the submit request to this fragment.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.base.core.util.ToastUtil;
import lib.base.core.common.TipCallback;
import app.presenter.BaseObserver;
import app.remote.api.FriendApi;

import io.reactivex.disposables.CompositeDisposable;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.R;

public class InviteFrag extends BaseFragment {

    public static InviteFrag newInstance(TipCallback callback) {
        InviteFrag fragment = new InviteFrag();
        // The callback is stored in a field, not in arguments, so it is only set on instances
        // created through this factory.
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.frag_invite_code;
    }

    @Override
    public void onInit() {
        loadingLayout = findView(R.id.rl_loading);
        loadingLayout.setVisibility(View.GONE);
        ImageView back = findView(R.id.iv_back);
        if (back != null) {
            // The back button is optional in the layout, hence the null check; tapping it closes
            // this fragment.
            back.setOnClickListener(v -> close());
        }
        TextView clearButton = findView(R.id.btn_clear_code);
        submitButton = findView(R.id.iv_submit);
        inviteCodeInput = findView(R.id.edit_invite_code);
        SpannableString hint = new SpannableString("");//定义hint的值
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);//设置字体大小 true表示单位是sp
        hint.setSpan(sizeSpan, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteCodeInput.setHint(new SpannedString(hint));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field only when it holds text; an empty field is left as it is.
                if (TextUtils.isEmpty(inviteCodeInput.getText().toString())) {

                } else {
                    inviteCodeInput.setText("");
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = inviteCodeInput.getText().toString();
                // An empty code sends no request and gives no feedback.
                if (TextUtils.isEmpty(inviteCode)) {
                    return;
                }
                FriendApi.getInstance().queryBoundStatus(inviteCode)
                        .subscribe(new BaseObserver<VmResultString>(getRequestLifecycle(InviteFrag.this)) {
                            @Override
                            public void onSuccess(VmResultString vmResult) {
                                ToastUtil.show("");
                                // The callback is optional; a null one just skips the notification
                                // after the toast.
                                if (callback != null) {
                                    callback.onTip();
                                }
                            }

                            @Override
                            public void onApiError(ApiException error) {
                                super.onApiError(error);
                                ToastUtil.show(error.getDisplayMessage());
                            }
                        });
            }
        });
    }

    public ImageView submitButton;
    public TipCallback callback;
    public EditText inviteCodeInput;
    public RelativeLayout loadingLayout;

    public static EditText getInviteCodeInput(InviteFrag fragment) {
        return fragment.inviteCodeInput;
    }

    public static TipCallback getCallback(InviteFrag fragment) {
        return fragment.callback;
    }

    public static CompositeDisposable getRequestLifecycle(InviteFrag fragment) {
        return fragment.disposables;
    }

}
