/*
 * Runs the invite-code flow: an input overlay takes a code, a lookup fetches the inviter's
 * profile, a second overlay shows that profile, and confirming it binds the user to the inviter.
 * Control passes from showBindCodeDialog to fetchMasterInfo, then to showInviteDialog and
 * showMasterInfoDialog, and ends in bindFriend. The input overlay is handed through each step so
 * that a successful bind closes both overlays before the caller's callback runs. Errors are
 * reported as toasts, and the show methods return null when the fragment is no longer alive.
 */
package app.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lib.base.core.util.ToastUtil;
import app.base.lib.util.LifecycleUtils;
import lib.base.core.common.TipCallback;
import lib.base.core.util.StringUtils;
import app.presenter.BaseObserver;
import app.remote.api.InviteApi;
import ui.util.RegexUtils;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.ColorfulButton;
import com.android.base.view.Overlay;
import com.bumptech.glide.Glide;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.remote.model.VmMasterInfo;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;

public class InviteDialogs {
    /**
     * Delegates to showMasterInfoDialog with the same arguments and returns its overlay, or null
     * if the fragment was not alive.
     */
    public static Overlay showInviteDialog(final BaseFragment fragment, VmMasterInfo master, String inviteCode, final Overlay inviteCodeDialog, final TipCallback callback) {
        return showMasterInfoDialog(fragment, master, inviteCode, inviteCodeDialog, callback);
    }

    /**
     * Posts the code to the bind endpoint. On success it dismisses the profile overlay, then the
     * input overlay, then runs the callback, which is called without a null check, so it must be
     * non-null. On API errors the base handling runs first, and then the display message is
     * toasted if there is one.
     */
    public static void bindFriend(Overlay inviteCodeDialog, Overlay dialog, String inviteCode, TipCallback callback) {
        InviteApi.getInstance().bindMaster("shua-world/friend/boundFriend", inviteCode).subscribe(new BaseObserver<VmResultString>(null) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                if (e != null && e.getDisplayMessage() != null) {
                    ToastUtil.show(e.getDisplayMessage());
                }
            }

            @Override
            public void onSuccess(VmResultString stringResponse) {
                dialog.dismiss();
                inviteCodeDialog.dismiss();
                callback.onTip();
            }
        });
    }

    public static void fetchMasterInfo(BaseFragment fragment, String inviteCode, Overlay inviteCodeDialog, TipCallback callback) {
        // Both overlays stay open while the lookup is pending, and each further confirm tap sends
        // another lookup.
        InviteApi.getInstance().getMasterInfo(inviteCode).subscribe(new BaseObserver<VmMasterInfo>(null) {
            @Override
            public void onSuccess(VmMasterInfo vm) {
                // A profile counts as valid when it is non-null and has a nickname or a photo URL.
                // For example, a response with only photoUrl set still opens the profile dialog,
                // while one with both fields empty shows the invalid-code toast.
                if ((null != vm) && (StringUtils.isEmpty(vm.nickName) == false || StringUtils.isEmpty(vm.photoUrl) == false)) {
                    showInviteDialog(fragment, vm, inviteCode, inviteCodeDialog, callback);
                } else {
                    ToastUtil.show("请输入有效的邀请码~");
                }
            }
        });
    }

    /**
     * Shows the input overlay only for a live fragment and returns it, or null otherwise, so
     * callers must handle null.
     */
    public static Overlay showBindCodeDialog(BaseFragment fragment, final TipCallback callback) {
        Overlay dialog = null;
        if (LifecycleUtils.isAlive(fragment)) {
            dialog = Overlay.create(R.layout.dialog_bind_invite_code).cancelable(false);
            dialog.setViewBinder((dialog1, view) -> {
                        ColorfulButton confirm = view.findViewById(R.id.tv_confirm_btn);
                        final EditText inputInviteCode = view.findViewById(R.id.edt_input_invite_code);
                        ImageView closeView = view.findViewById(R.id.close);
                        inputInviteCode.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The confirm button becomes enabled and changes its fill colour
                                // as soon as the field holds any character; clearing the field
                                // disables it again.
                                if (s.toString().length() > 0) {
                                    confirm.setEnabled(true);
                                    confirm.setFillColor(App.resources().getColor(R.color.colorOrangeStartColor));
                                } else {
                                    confirm.setEnabled(false);
                                    confirm.setFillColor(App.resources().getColor(R.color.colorBtnNotClickableColor));
                                }
                            }
                        });
                        confirm.setOnClickListener(v -> {
                            // The code is looked up only when it contains at least one digit;
                            // otherwise a toast is shown and no request is sent. The input overlay
                            // (dialog1) is passed along so that a later successful bind can close
                            // it.
                            if (RegexUtils.containsDigit(inputInviteCode.getText().toString())) {
                                fetchMasterInfo(fragment, inputInviteCode.getText().toString(), dialog1, callback);
                            } else {
                                ToastUtil.show("请输入有效的验证码~");
                            }
                        });
                        closeView.setOnClickListener(v -> dialog1.dismiss());
                    });
            dialog.show(fragment.getHostActivity());
        }
        return dialog;
    }

    /**
     * Shows the inviter's nickname and avatar. Confirm starts the bind, while close dismisses only
     * this overlay and leaves the input overlay open for another code.
     */
    public static Overlay showMasterInfoDialog(final BaseFragment fragment, final VmMasterInfo master, final String inviteCode, final Overlay inviteCodeDialog, final TipCallback callback) {
        Overlay dialog = null;
        if (LifecycleUtils.isAlive(fragment)) {
            dialog = Overlay.create(R.layout.dialog_master_info).cancelable(false);
            dialog.setViewBinder((dialog1, view) -> {
                        TextView tvName = view.findViewById(R.id.tv_master_name);
                        TextView tvDesc = view.findViewById(R.id.tv_invite_info_title);
                        TextView tvTip = view.findViewById(R.id.tv_master_info_tip);
                        ImageView ivMaster = view.findViewById(R.id.sdv_invite_info_user);
                        ImageView closeView = view.findViewById(R.id.close);
                        Button confirm = view.findViewById(R.id.tv_confirm_btn);
                        confirm.setText("");
                        tvDesc.setText("");
                        confirm.setOnClickListener(v -> bindFriend(inviteCodeDialog, dialog1, inviteCode, callback));
                        tvName.setText(master.nickName);
                        tvTip.setVisibility(View.GONE);
                        // The avatar is loaded with Glide, scoped to the host activity.
                        Glide.with(fragment.getHostActivity())
                                .load(master.photoUrl)
                                .into(ivMaster);
                        closeView.setVisibility(View.VISIBLE);
                        closeView.setOnClickListener(v -> dialog1.dismiss());
                    });
            dialog.show(fragment.getHostActivity());
        }
        return dialog;
    }
}
