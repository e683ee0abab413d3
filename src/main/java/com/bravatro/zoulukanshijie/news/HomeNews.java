/*
 * News feed screen. onInit wires a list whose refresh and load-more gestures both call loadData,
 * and the adapter picks a row holder for each item from its showType. On success loadData clears
 * newsList for a refresh or appends to it for load-more, then redraws the whole list; on an API
 * error it only stops both indicators. Back presses are consumed, and the app exits only when two
 * come within one second.
 */
package com.bravatro.zoulukanshijie.news;

import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.base.core.util.ToastUtil;
import app.presenter.BaseObserver;
import app.remote.api.NewsApi;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.model.VmNews;

import java.util.ArrayList;
import java.util.List;

public class HomeNews extends BaseFragment {
    /**
     * Static, so every instance shares the last press time; it starts at 0, so the first press
     * always shows the toast.
     */
    public static long lastBackPressTime;
    public RecyclerView recyclerView;

    public List<VmNews.NewsKH> newsList;

    @Override
    public int layoutId() {
        return R.layout.frag_home_news;
    }

    @Override
    public void onInit() {
        recyclerView = findView( R.id.list_view_23);
        recyclerView.addItemDecoration( new ItemDecoration() );
        recyclerView.initRefresh();
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new RecyclerView.OnLoadMoreListener(){
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });

        // This same list instance goes to the adapter below, so loadData changes the rows by
        // mutating it and then calling notifyDataSetChanged.
        newsList = new ArrayList<>();
        recyclerView.setAdapter(new RecyclerView.Adapter(newsList, new RecyclerView.HolderFactory() {
            @Override
            public RecyclerView.ViewHolder create(ViewGroup parent, int layout) {
                // Fallback factory reached through the default branch of onCreateViewHolder, for
                // any showType other than 1, 2 or 3, with the small single-image layout.
                return new ImageViewHolder(HomeNews.this, parent, R.layout.item_news_image);
            }
        } ){
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // showType 3 and 1 share the item_news_images layout but use different holder
                // classes, and 2 uses ImageViewHolder with the big-image layout; for example, an
                // item with showType 2 gets one large picture.
                switch (viewType) {
                    case 3:{
                        return createHolder(new RecyclerView.HolderFactory() {
                            @Override
                            public RecyclerView.ViewHolder create(ViewGroup parent, int type) {
                                return new ImageGalleryViewHolder(HomeNews.this, parent, R.layout.item_news_images);
                            }
                        }, parent, viewType);
                    }

                    case 2: {
                        return createHolder(new RecyclerView.HolderFactory() {
                            @Override
                            public RecyclerView.ViewHolder create(ViewGroup parent, int type) {
                                return new ImageViewHolder(HomeNews.this, parent, R.layout.item_news_image_big);
                            }
                        }, parent, viewType);
                    }
                    case 1:{
                        return createHolder(new RecyclerView.HolderFactory() {
                            @Override
                            public RecyclerView.ViewHolder create(ViewGroup parent, int type) {
                                return new ImageMultiViewHolder(HomeNews.this, parent, R.layout.item_news_images);
                            }
                        }, parent, viewType);
                    }
                    default:{
                        return super.onCreateViewHolder(parent, viewType);
                    }
                }

            }

            @Override
            public int getItemViewType(int position) {
                // Each item's showType becomes its view type, which selects the branch in
                // onCreateViewHolder.
                VmNews.NewsKH item = (VmNews.NewsKH) getData().get(position);
                return item.showType();
            }

        });

        // The first fill runs in load-more mode, so nothing is cleared before the first results
        // are added.
        loadData(false);
    }


    /**
     * Both gestures send the same request; isRefresh only decides whether the existing rows are
     * dropped before the new ones are added.
     */
    public final void loadData(final boolean isRefresh) {
        // Both indicators go on whatever the trigger, and each callback below turns both off.
        recyclerView.setRefreshing(true);
        recyclerView.setLoadingMore(true);
        NewsApi.getInstance()
                .getNewsList("")
                .subscribe(new BaseObserver<List<VmNews.NewsKH>>(disposables) {
                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);
                    }

                    @Override
                    public void onSuccess(List<VmNews.NewsKH> list) {

                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);

                        // A refresh clears first, so a response of 10 items leaves 10 rows;
                        // load-more keeps the old rows, so 10 existing plus 10 returned gives 20,
                        // with no duplicate check.
                        if (isRefresh) {
                            newsList.clear();
                        }
                        newsList.addAll(list);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    public void handleBackPress(){
         long now = System.currentTimeMillis();
        // Exit needs two presses at most 1000 ms apart. A press at 5000 shows the toast and stores
        // 5000; a press at 5800 (gap 800) exits; a press at 6200 instead (gap 1200) shows the
        // toast again.
        if (now - lastBackPressTime <= 1000L) {
            exitApp();
        } else {
            ToastUtil.show("\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u9000\u51fa\u5e94\u7528");
        }// 记录本次点击返回键的时间
        // Stored after either branch, so each press opens a new window measured from itself.
        lastBackPressTime = now;
    }

    @Override
    public boolean onBackPressed() {
        handleBackPress();
        // Returns true on every press, so the back press is reported as handled here.
        return true;
    }
}
