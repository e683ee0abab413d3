/*
 * Shows the locally stored trend entries in a vertical list. onInit builds the toolbar and the
 * list, binds a TrendsAdapter to the trends field, then calls loadTrends. loadTrends reads the
 * database on a background scheduler and, when the result arrives, refills that same field and
 * notifies the adapter.
 */
package com.meltezo.trends;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.base.controller.BaseFragment;
import com.bravatro.zoulukanshijie.R;

import java.util.ArrayList;
import java.util.List;

import app.base.lib.util.RxSchedulers;
import app.presenter.BaseObserver;
import app.trend.db.TrendDatabase;
import app.trend.model.TrendDetail;
import io.reactivex.Observable;

/**
 * 动态列表页（我的 → 动态）：从本地库读出动态，用 TrendsAdapter 显示。
 */
public class TrendsPage extends BaseFragment {
    public RecyclerView list;
    public List<TrendDetail> trends = new ArrayList<>();

    public static TrendsPage newInstance() {
        return new TrendsPage();
    }

    @Override
    public int layoutId() {
        return R.layout.trends_page;
    }

    @Override
    public void onInit() {
        setupToolbar();
        getTitleBar().setTitle(getString(R.string.trends_title));
        list = findView(R.id.trends_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new TrendsAdapter(trends));
        loadTrends();
    }

    public final void loadTrends() {
        // Taken on the main thread before the callable runs, because requireContext throws once
        // the fragment is no longer attached.
        Context context = requireContext().getApplicationContext();
        Observable.fromCallable(() -> {
            TrendDatabase db = TrendDatabase.open(context);
            try {
                return db.loadTrends();
            } finally {
                db.close();
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<List<TrendDetail>>(disposables) {
            @Override
            public void onSuccess(List<TrendDetail> data) {
                // The list is changed in place with clear and addAll rather than replaced, because
                // it is the object handed to the adapter in onInit.
                trends.clear();
                trends.addAll(data);
                list.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
