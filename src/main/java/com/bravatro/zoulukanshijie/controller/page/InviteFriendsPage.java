/*
 * Invite-friends screen: it shows the user's invite code, counts of valid prentices and disciples,
 * and an action tied to the user's master, and it opens team pages and a share link. onInit binds
 * views and click handlers, sets the code from App.userId and the description from VmConf, then
 * calls loadInvitePage. loadInvitePage fills the counts and chooses one of three states for
 * masterActionText, based on whether a master exists and on VmConf.get().isShow. Binding a code
 * reloads the page through that same method, and MasterDialog shows the master's details in a
 * cancelable overlay.
 */
package com.bravatro.zoulukanshijie.controller.page;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.api.InviteApi;
import app.presenter.BaseObserver;
import app.share.media.ShareHelper;
import app.share.media.stat.EventTracker;
import app.ui.dialog.InviteDialogs;
import common.base.core.contract.EventPayload;
import app.base.lib.helper.SpanBuilder;

import com.android.base.controller.BaseFragment;
import com.android.base.view.ColorfulButton;
import com.android.base.view.Overlay;
import com.bumptech.glide.Glide;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.other.Team;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.remote.model.VmInvitePage;

/**
 * 邀请好友
 *
 */
public class InviteFriendsPage extends BaseFragment {

    public TextView titleText;
    public TextView masterActionText;
    public TextView inviteCodeText;
    public TextView prenticeCountText;
    public TextView teamText;
    public TextView discipleTeamText;
    public TextView discipleCountText;

    public ColorfulButton shareButton;
    public ImageButton backButton;

    /**
     * Replaced on each load. The master click handler reads this field when clicked, so it shows
     * the master from the latest load.
     */
    public VmInvitePage.Master myMaster;

    @Override
    public int layoutId() {
        return R.layout.fragment_invite;
    }

    public static InviteFriendsPage newInstance() {
        return new InviteFriendsPage();
    }

    @SuppressLint("")
    @Override
    public void onInit() {

        EventTracker.trackShow("");


        backButton = findView(R.id.ib_page_back);
        backButton.setOnClickListener(v -> close());
        titleText = findView(R.id.tv_title);

        masterActionText = findView(R.id.tv_master_action);
        inviteCodeText = findView(R.id.tv_value);
        // The invite code is the user id as a decimal string.
        String inviteCode = "" + App.userId();
        // Characters from index 6 to the end are sized 28, so the code "12345678" enlarges "78".
        inviteCodeText.setText(SpanBuilder.of(inviteCode).size(28, 6, inviteCode.length())
                .build());
        prenticeCountText = findView(R.id.tv_prentice_count);
        teamText = findView(R.id.tv_team);
        teamText.setOnClickListener(v -> {
            EventTracker.trackClick("", "");
            // The team entry opens Team with no argument, while the disciple entry below passes 1.
            open(Team.newInstance());
        });
        discipleTeamText = findView(R.id.tv_disciple_team);
        discipleCountText = findView(R.id.tv_disciple_count);
        discipleTeamText.setOnClickListener(v -> {
            EventTracker.trackClick("", "");
            open(Team.newInstance(1));
        });

        shareButton = findView(R.id.cb_share);
        shareButton.setOnClickListener(v -> {
            EventTracker.trackClick("", "");
            ShareHelper.shareLink(this, "");

        });

        TextView descText = findView(R.id.tv_invite_desc);
        descText.setText(VmConf.get().invitePageDescription + "");

        loadInvitePage();

    }

    /**
     * 加载邀请页数据
     */
    public final void loadInvitePage() {
        InviteApi.getInstance().getInvitePage().subscribe(new BaseObserver<VmInvitePage>(disposables) {
            @SuppressLint("")
            @Override
            public void onSuccess(VmInvitePage vmInvitePage) {
                // A null result leaves every view unchanged.
                if (vmInvitePage == null) {
                    return;
                }

                prenticeCountText.setText(String.valueOf(vmInvitePage.validPrenticeNum));
                discipleCountText.setText(String.valueOf(vmInvitePage.validDiscipleNum));

                myMaster = vmInvitePage.myMaster;
                // With no master and isShow set, the action opens the bind-code dialog, whose
                // callback calls loadInvitePage again. With a master, it opens MasterDialog
                // instead. With no master and isShow off, the action is hidden.
                if (myMaster == null && VmConf.get().isShow) {
                    masterActionText.setText("");
                    masterActionText.setOnClickListener(v -> {
                        EventTracker.trackClick("", "");
                        InviteDialogs.showBindCodeDialog(InviteFriendsPage.this, () -> loadInvitePage());
                    });

                } else if (myMaster != null) {
                    masterActionText.setText("");
                    masterActionText.setOnClickListener(v -> {
                        EventTracker.trackClick("", "");
                        MasterDialog.showMasterOverlay(InviteFriendsPage.this, myMaster);
                    });

                } else {
                    masterActionText.setVisibility(View.GONE);
                }
            }
        });
    }

    public static class MasterDialog {


        /**
         * Builds a cancelable overlay from ol_master. The binder fills the name and grade, loads
         * the master image into iv_rect with Glide tied to the fragment's host activity, and sets
         * the button to dismiss the overlay.
         */
        public static void showMasterOverlay(BaseFragment fragment, VmInvitePage.Master master) {

            Overlay masterOverlay = Overlay.create(R.layout.ol_master)
                    .cancelable(true);

            masterOverlay.setViewBinder((overlay, contentView) -> {
                TextView masterName = contentView.findViewById(R.id.tv_master_name);
                TextView masterGrade = contentView.findViewById(R.id.tv_master_grade);
                ImageView masterImage = contentView.findViewById(R.id.iv_rect);
                ColorfulButton okButton = contentView.findViewById(R.id.cb_original);
                okButton.setOnClickListener(v -> {
                    overlay.dismiss();
                });

                masterName.setText(master.masterName);
                masterGrade.setText(master.currentGrade + "");
                Glide.with(fragment.getHostActivity())
                        .load(master.masterImg)
                        .into(masterImage);
            });

            masterOverlay.show(fragment.getHostActivity());
        }
    }


    @Override
    public EventPayload buildPayload(EventPayload.Builder builder) {
        // Lets the base class fill the builder, then returns this fragment as the payload.
        super.buildPayload(builder);
        return this;
    }
}
