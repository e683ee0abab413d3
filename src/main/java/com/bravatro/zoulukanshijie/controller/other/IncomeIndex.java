/*
 * Shows a paged list of income records fetched from getContributeRecords, 15 per page, each row
 * giving a date and several amounts. loadIncome uses page as a cursor: a refresh resets it to 1,
 * each non-empty response moves it forward, and an empty response sets it to -1, which blocks
 * further load-more calls until the next refresh. Responses are written into incomeItems, the same
 * list the adapter was built with, so notifyDataSetChanged shows them. The empty view follows the
 * accumulated list, and VmConf decides the header tip and which amount the last column shows.
 */
package com.bravatro.zoulukanshijie.controller.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.base.core.util.DateUtil;
import lib.common.base.util.MoneyFormat;
import lib.base.core.tools.ListUtils;
import app.presenter.BaseObserver;
import app.remote.api.ConfigApi;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.remote.model.VmIncomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收益
 */

public class IncomeIndex extends BaseFragment {

    public RecyclerView recyclerView;
    /**
     * The same instance is passed to the adapter in onInit, so changing it and then notifying the
     * adapter updates the rows.
     */
    public List<VmIncomeItem> incomeItems;
    public RelativeLayout headerLayout;
    public TextView emptyView;
    public TextView tipText;

    /**
     * Next page to request; -1 means the last request returned nothing.
     */
    public int page = 1;

    @Override
    public int layoutId() {
        return R.layout.frag_income;
    }

    @Override
    public void onInit() {
        getTitleBar().setTitle("我的收益");
        headerLayout = findView(R.id.header_layout);
        emptyView = findView(R.id.empty_view);
        tipText = findView(R.id.income_tip_text);
        recyclerView = findView(R.id.recycler_view);

        if (VmConf.get().isPartner) {
            tipText.setText("多级收益");
        }

        // Scrolling to the end appends the next page through a non-refresh load.
        recyclerView.enableLoadMore();
        recyclerView.setOnLoadMoreListener(new RecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadIncome(false);
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter(incomeItems = new ArrayList<>(), new RecyclerView.HolderFactory() {
            @Override
            public RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
                return new IncomeViewHolder(parent, R.layout.item_income);
            }
        }));

        loadIncome(true);
    }

    /**
     * With refresh set, it restarts at page 1 and replaces the list on success; otherwise it
     * appends the next page.
     */
    public void loadIncome(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        if (-1 == page) {
            return;
        }
        ConfigApi.getInstance()
                .getContributeRecords(page, 15)
                .subscribe(new BaseObserver<List<VmIncomeItem>>(disposables) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog is shown for load-more requests but not for
                        // refreshes.
                        if (refresh) {
                            return;
                        }
                        loading().show();
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        // page is left as it was, so the next load-more asks for the same page
                        // again.
                        super.onApiError(e);
                        loading().hide();
                        recyclerView.setLoadingMore(false);
                    }

                    @Override
                    public void onSuccess(List<VmIncomeItem> items) {
                        loading().hide();
                        recyclerView.setLoadingMore(false);
                        // An empty or null response sets page to -1 and leaves incomeItems
                        // unchanged. For example, if page 3 comes back empty, later load-more
                        // calls return at once.
                        if (ListUtils.isNotEmpty(items)) {
                            if (refresh) {
                                incomeItems.clear();
                            }
                            incomeItems.addAll(items);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            page++;
                        } else {
                            page = -1;
                        }
                        updateEmptyView();
                    }
                });
    }

    /**
     * Checks the whole accumulated list rather than the last response, so an empty later page does
     * not show the empty view.
     */
    public final void updateEmptyView() {
        if (ListUtils.isEmpty(incomeItems)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Binds one VmIncomeItem to an item_income row. initViews looks up the views once and onBind
     * fills them for each position.
     */
    public class IncomeViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView prenticeText;
        public TextView discipleText;
        public TextView incomeText;

        public IncomeViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void initViews() {
            dateText = findView(R.id.date_text);
            prenticeText = findView(R.id.prentice_money_text);
            discipleText = findView(R.id.disciple_money_text);
            incomeText = findView(R.id.income_text);
        }

        @Override
        public void onBind(int position) {
            VmIncomeItem item = getItem(position);
            dateText.setText(DateUtil.format(item.createTime, "MM-dd"));
            // Amounts are converted to float and divided by 10000 before MoneyFormat formats them;
            // a stored 12345 becomes 1.2345.
            prenticeText.setText(MoneyFormat.format((float) item.prenticeMoney * 1.0f / 10000.0f));
            discipleText.setText(MoneyFormat.format((float) item.discipleMoney * 1.0f / 10000.0f));
            // VmConf is checked on every bind, so partners see partnerMoney and everyone else sees
            // total.
            if (VmConf.get().isPartner) {
                incomeText.setText(MoneyFormat.format((float) item.partnerMoney * 1.0f / 10000.0f));
            } else {
                incomeText.setText(MoneyFormat.format((float) item.total * 1.0f / 10000.0f));
            }
        }
    }

}
