/*
 * Shows a paged list of credit records (VmCreditInfo) loaded from UserApi.getRateInfo, using a
 * creation-time cursor for paging. onInit sets up the title bar and finds the list, then initView
 * wires the load-more listener and adapter and issues the first load. loadCredits appends each
 * page to creditList, which is the same list the adapter reads from. noMoreHolder is captured when
 * the adapter builds its footer. The load-more listener and the request callbacks then use it to
 * switch the footer between loading, error and no-more states.
 */
package com.bravatro.zoulukanshijie.controller.page;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.TextView;

import app.remote.api.UserApi;
import app.presenter.BaseObserver;
import ui.util.DateUtils;
import common.base.core.util.TitleBar;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.news.ItemDecoration;
import com.bravatro.zoulukanshijie.remote.model.VmCreditInfo;
import com.bravatro.zoulukanshijie.remote.model.VmRateInfo;
import com.bravatro.zoulukanshijie.views.viewholder.NoMoreDataViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ComputeAbilityIndex extends BaseFragment {

    public RecyclerView recyclerView;

    /**
     * Footer holder; it stays null until the adapter creates the footer view, so every use checks
     * for null first.
     */
    public NoMoreDataViewHolder noMoreHolder;
    /**
     * Backing list shared with the adapter. It is only ever appended to, so its last element
     * always supplies the next page's cursor.
     */
    public List<VmCreditInfo> creditList = new ArrayList<>();

    @Override
    public void onInit() {
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("");
        titleBar.setBackClick(v -> close());

        recyclerView = findView(R.id.rv_recycler);
        initView();
    }

    public final void initView() {
        recyclerView.setup();
        // On reaching the end of the list, switches the footer to its loading state before asking
        // for the next page.
        recyclerView.setOnLoadMoreListener(() -> {
            if (noMoreHolder != null) {
                noMoreHolder.showLoading();
                recyclerView.getAdapter().notifyItemChanged(creditList.size() - 1);
            }
            loadCredits(true);
        });
        // The first factory builds record rows; the second builds the footer and stores it in
        // noMoreHolder so later callbacks can update it.
        RecyclerView.LoaderMoreAdapter<VmCreditInfo> adapter = new RecyclerView.LoaderMoreAdapter<>(
                creditList,
                (parent, viewType) -> new CreditItemHolder(parent, R.layout.viewholder_credit_item),
                (parent, viewType) -> noMoreHolder = new NoMoreDataViewHolder(parent, R.layout.viewholder_no_more_data));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemDecoration());

        // The first page is requested with the current time as its cursor.
        loadCredits(false);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_credit_info;
    }

    public static ComputeAbilityIndex newInstance() {
        return new ComputeAbilityIndex();
    }

    /**
     * 加载算力记录，isMore 为 true 时以最后一条记录的时间继续加载
     */
    public final void loadCredits(boolean isMore) {
        // The cursor defaults to now. With isMore and a non-empty list it becomes the createTime
        // of the last loaded record, so a last record with createTime 5000 requests
        // getRateInfo(5000).
        long lastTime = System.currentTimeMillis();
        if (isMore && creditList.size() != 0) {
            VmCreditInfo lastInfo = creditList.get(creditList.size() - 1);
            lastTime = lastInfo.createTime;
        }
        UserApi.getInstance().getRateInfo(lastTime).subscribe(new BaseObserver<VmRateInfo>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                // Clears the loading flag so a later scroll can trigger load-more again.
                recyclerView.setLoadingMore(false);
                if (noMoreHolder != null) {
                    noMoreHolder.showError();
                    recyclerView.getAdapter().notifyItemChanged(creditList.size() - 1);
                }
            }

            @Override
            public void onSuccess(VmRateInfo creditInfo) {
                recyclerView.setLoadingMore(false);
                // A null or empty page is taken as the end of the data, and the footer then states
                // that only the last 7 days are shown.
                if (creditInfo.rateList != null && creditInfo.rateList.size() > 0) {
                    // New records are appended and the whole adapter is refreshed, keeping the
                    // last element as the next cursor.
                    creditList.addAll(creditInfo.rateList);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    if (noMoreHolder != null) {
                        noMoreHolder.showNoMore("仅展示最近7天的数据~");
                        recyclerView.getAdapter().notifyItemChanged(creditList.size() - 1);
                    }
                }

            }
        });
    }


    public class CreditItemHolder extends RecyclerView.ViewHolder {


        public TextView descText;
        public TextView dateText;
        public TextView amountText;

        public CreditItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @SuppressLint("")
        @Override
        public void onBind(int position) {
            VmCreditInfo creditInfo = getItem(position);
            // Nothing is bound when the adapter has no item for this position.
            if (creditInfo == null) {
                return;
            }

            descText.setText(creditInfo.description);


            dateText.setText(DateUtils.formatMillis(creditInfo.createTime, "yyyy-MM-dd"));
            // Positive amounts get an explicit plus sign; zero and negatives print as they are, so
            // 5 shows "+5", 0 shows "0" and -5 shows "-5".
            if (creditInfo.amount > 0) {
                amountText.setText("+" + creditInfo.amount);
            } else {
                amountText.setText("" + creditInfo.amount);
            }


        }


        @Override
        public void initViews() {
            // onBind uses these fields, so they must be assigned here before any row is bound.
            descText = findView(R.id.tv_desc);
            dateText = findView(R.id.tv_time);
            amountText = findView(R.id.tv_amount);
        }
    }
}
