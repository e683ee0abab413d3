/*
 * Shows a pull-to-refresh list of recent redemption records with an empty-state label. onInit
 * wires up the list and adapter, then makes the first request. loadOrders is also the refresh
 * callback. Both of its outcomes stop the refresh spinner and update the empty label. The field
 * `list` is the adapter's data, and loadOrders changes it in place.
 */
package com.bravatro.zoulukanshijie.walk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmCircleSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.presenter.BaseObserver;
import app.remote.api.RewardApi;
import lib.base.core.util.DateUtil;

/**
 * 晒单页：大家最近的兑换记录（RewardApi.getShaiOrders），下拉刷新。
 */
public class CircleSheet extends BaseFragment {
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * This same list instance is handed to the adapter, so it must be changed in place and
     * followed by a notify, never replaced.
     */
    public List<VmCircleSheet> list = new ArrayList<>();

    public static CircleSheet newInstance() {
        return new CircleSheet();
    }

    @Override
    public int layoutId() {
        return R.layout.circle_sheet;
    }

    @Override
    public void onInit() {
        getTitleBar().setTitle(getString(R.string.circle_sheet_title)).setBackClick(v -> close());
        recyclerView = findView(R.id.circle_sheet_list);
        emptyView = findView(R.id.circle_sheet_empty);

        recyclerView.linearLayout();
        recyclerView.setOnRefreshListener(this::loadOrders);
        recyclerView.setAdapter(new RecyclerView.Adapter(list,
                (parent, viewType) -> new OrderHolder(parent, R.layout.circle_sheet_item)));
        loadOrders();
    }

    public void loadOrders() {
        // The observer is tied to `disposables`, so the request is bound to the fragment's
        // lifetime.
        RewardApi.getInstance().getShaiOrders().subscribe(new BaseObserver<ArrayList<VmCircleSheet>>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                recyclerView.setRefreshing(false);
                // After an error the old rows stay in place, so the empty label shows only if
                // there were none.
                showEmpty();
            }

            @Override
            public void onSuccess(ArrayList<VmCircleSheet> orders) {
                recyclerView.setRefreshing(false);
                // The old data is cleared before the new data is added. A null result leaves an
                // empty list and shows the empty label.
                list.clear();
                if (orders != null) {
                    list.addAll(orders);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    /**
     * The empty label depends only on the list's current size.
     */
    private void showEmpty() {
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public class OrderHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;

        public OrderHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void initViews() {
            avatar = findView(R.id.circle_sheet_avatar);
            nameText = findView(R.id.circle_sheet_name);
            contentText = findView(R.id.circle_sheet_content);
            timeText = findView(R.id.circle_sheet_time);
        }

        @Override
        public void onBind(int position) {
            VmCircleSheet item = getItem(position);
            if (item == null) return;
            // With no nickname, the user id is shown instead.
            nameText.setText(TextUtils.isEmpty(item.nickName) ? item.userId : item.nickName);
            contentText.setText(getString(R.string.circle_sheet_content, item.goldNum));
            timeText.setText(DateUtil.format(item.createTime, "MM-dd HH:mm"));
            if (!TextUtils.isEmpty(item.photoUrl)) {
                // Glide is tied to the fragment, so the load is cancelled with the fragment. The
                // avatar is cropped to a circle.
                Glide.with(CircleSheet.this).load(item.photoUrl)
                        .apply(RequestOptions.circleCropTransform()).into(avatar);
            } else {
                // Recycled holders would otherwise keep showing the previous row's avatar.
                avatar.setImageDrawable(null);
            }
        }
    }
}
