/*
 * Shows a running total and a paged list of records from UserApi.getDecInfo, with amounts stored
 * in hundredths and displayed as decimals. onInit binds the header views, then calls initView,
 * which wires the back and action buttons, the adapter and the load-more listener and starts the
 * first load. After that, onInit limits numberFormat to two fraction digits. loadDecRecords uses
 * the createTime of the last record in decList as the paging cursor and appends each page. The
 * shared noMoreHolder footer reflects loading, error and end-of-data states.
 */
package com.bravatro.zoulukanshijie.controller.page;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.remote.api.UserApi;
import app.presenter.BaseObserver;
import app.ui.dialog.DialogHelper;
import ui.util.DateUtils;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.ColorfulButton;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmCreditInfo;
import com.bravatro.zoulukanshijie.remote.model.VmDecInfo;
import com.bravatro.zoulukanshijie.views.viewholder.NoMoreDataViewHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DecPage extends BaseFragment{

    public ImageButton backButton;
    public TextView titleText;
    public TextView subtitleText;
    public TextView amountText;
    public ColorfulButton actionButton;
    public RecyclerView recyclerView;

    /**
     * Footer holder, assigned only when the adapter creates the footer; all uses check it for
     * null.
     */
    public NoMoreDataViewHolder noMoreHolder;
    /**
     * Backing list shared with the adapter. It is only appended to, and its last element gives the
     * next page's cursor.
     */
    public List<VmCreditInfo> decList = new ArrayList<>();

    /**
     * Shared by the header total and every row. It uses the default locale's grouping and decimal
     * separators.
     */
    public NumberFormat numberFormat = NumberFormat.getNumberInstance();


    @Override
    public int layoutId() {
        return R.layout.fragment_dec;
    }

    @Override
    public void onInit() {
        backButton = findView(R.id.ib_back);
        titleText = findView(R.id.tv_title);
        subtitleText = findView(R.id.tv_subtitle);
        amountText = findView(R.id.tv_value);
        actionButton = findView(R.id.cb_action);
        recyclerView = findView(R.id.rv_recycler);
        initView();

        numberFormat.setMaximumFractionDigits(2);
    }

    public final void initView() {
        backButton.setOnClickListener(v ->{
            close();
        });


        titleText.setText("");
        subtitleText.setText("");
        actionButton.setText("");
        // The action button only opens a message dialog saying the feature is not open yet.
        actionButton.setOnClickListener(v-> {
            DialogHelper.showMessageDialog(this,"","功能暂未开放","",false,null);
        });

        recyclerView.setup();
        // Shows the footer's loading state, then requests the page that follows the last loaded
        // record.
        recyclerView.setOnLoadMoreListener(() -> {
            if (noMoreHolder != null) {
                noMoreHolder.showLoading();
                recyclerView.getAdapter().notifyItemChanged(decList.size() - 1);
            }
            loadDecRecords(true);
        });
        // Rows reuse the credit item layout. The footer factory stores its holder in noMoreHolder
        // for later state changes.
        RecyclerView.LoaderMoreAdapter<VmCreditInfo> adapter = new RecyclerView.LoaderMoreAdapter<>(
                decList,
                (parent, viewType) -> new DecItemHolder(parent, R.layout.viewholder_credit_item),
                (parent, viewType) -> noMoreHolder = new NoMoreDataViewHolder(parent, R.layout.viewholder_no_more_data));
        recyclerView.setAdapter(adapter);

        loadDecRecords(false);
    }


    public final void loadDecRecords(boolean isMore) {
        // The cursor is now for a first load, or the last record's createTime when paging; a last
        // createTime of 5000 requests getDecInfo(5000).
        long lastTime = System.currentTimeMillis();
        if (isMore && decList.size() != 0) {
            VmCreditInfo lastInfo = decList.get(decList.size() - 1);
            lastTime = lastInfo.createTime;
        }

        UserApi.getInstance().getDecInfo(lastTime).subscribe(new BaseObserver<VmDecInfo>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                // Clears the loading flag so load-more can fire again after an error.
                recyclerView.setLoadingMore(false);
                if (noMoreHolder != null) {
                    noMoreHolder.showError();
                    recyclerView.getAdapter().notifyItemChanged(decList.size() - 1);
                }
            }

            @Override
            public void onSuccess(VmDecInfo decInfo) {
                recyclerView.setLoadingMore(false);
                // The total is refreshed on every response, including empty pages. decCount is
                // divided by 100, so 12345 shows as 123.45 and 1200 as 12.
                amountText.setText(numberFormat.format(decInfo.decCount / 100F));

                // A null or empty page marks the end, and the footer then says only the last 7
                // days are shown.
                if (decInfo.decList != null && decInfo.decList.size() > 0) {
                    decList.addAll(decInfo.decList);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    if (noMoreHolder != null) {
                        noMoreHolder.showNoMore("仅展示最近7天的数据~");
                        recyclerView.getAdapter().notifyItemChanged(decList.size() - 1);
                    }
                }
            }
        });
    }

    public class DecItemHolder extends RecyclerView.ViewHolder {

        public TextView descText;
        public TextView dateText;
        public TextView amountText;

        public DecItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @SuppressLint("")
        @Override
        public void onBind(int position) {
            VmCreditInfo creditInfo = getItem(position);
            if (creditInfo == null) {
                return;
            }

            descText.setText(creditInfo.description);
            dateText.setText(DateUtils.formatMillis(creditInfo.createTime, "yyyy-MM-dd"));
            // The amount is in hundredths and is shown with at most two decimals and a leading
            // plus sign, so 250 becomes "+2.5".
            float fAmount = (float) creditInfo.amount / 100F;
            amountText.setText("+" + numberFormat.format(fAmount));
        }


        @Override
        public void initViews() {
            // onBind reads these fields, so they must be found here before binding.
            descText = findView(R.id.tv_desc);
            dateText = findView(R.id.tv_time);
            amountText = findView(R.id.tv_amount);
        }
    }
}
