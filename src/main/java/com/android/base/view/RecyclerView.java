/*
 * Puts an androidx RecyclerView inside a SwipeRefreshLayout and adds paging driven by scrolling.
 * The inner list starts with a linear layout manager, and pull-to-refresh stays off until
 * initRefresh() is called or a refresh listener is set. On each downward scroll, checkLoadMore
 * tests whether the last visible row is the adapter's last item. If it is, it sets loadingMore and
 * calls the load-more listener once; the caller must call setLoadingMore(false) before another
 * call can happen. Holders get their data through the adapter stored on them at bind time.
 */
package com.android.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

/**
 * 带下拉刷新和加载更多的列表：SwipeRefreshLayout 里放一个 androidx RecyclerView。
 * 下拉刷新在 initRefresh()/setOnRefreshListener 后打开；加载更多在滑到底部时回调。
 */
public class RecyclerView extends SwipeRefreshLayout {
    private final androidx.recyclerview.widget.RecyclerView listView;

    private OnLoadMoreListener loadMoreListener;
    /**
     * These two flags gate checkLoadMore: loadMoreEnabled turns paging on, and loadingMore blocks
     * repeat calls while a page loads.
     */
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new androidx.recyclerview.widget.RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setEnabled(false);// 默认不能下拉
        listView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView view, int dx, int dy) {
                // Only downward scrolls (dy > 0) can reach the end, so upward scrolls and layout
                // passes with dy 0 skip the check.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null) return;
        androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = listView.getAdapter();
        // findLastVisibleItemPosition exists only on LinearLayoutManager, which GridLayoutManager
        // extends, so any other manager turns paging off.
        if (adapter == null || !(listView.getLayoutManager() instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
        // With 20 items the call fires once position 19 is visible. With an empty list, last is
        // NO_POSITION (-1) and count - 1 is also -1, so it fires as well.
        if (last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    public void linearLayout() {
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void gridLayout(int spanCount) {
        listView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    /** 线性布局 + 加载更多 */
    public void setup() {
        linearLayout();
        enableLoadMore();
    }

    /** 打开下拉刷新 */
    public void initRefresh() {
        setEnabled(true);
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Pull-to-refresh follows the listener, so passing null turns the gesture off again.
        setEnabled(listener != null);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // A null listener also turns paging off, even if enableLoadMore() was called earlier.
        loadMoreEnabled = listener != null;
    }

    public void setLoadingMore(boolean loading) {
        loadingMore = loading;
    }

    public void setAdapter(Adapter adapter) {
        listView.setAdapter(adapter);
    }

    public Adapter getAdapter() {
        return (Adapter) listView.getAdapter();
    }

    public void addItemDecoration(androidx.recyclerview.widget.RecyclerView.ItemDecoration decoration) {
        listView.addItemDecoration(decoration);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface HolderFactory {
        ViewHolder create(ViewGroup parent, int viewType);
    }

    /** 列表适配器：数据 + 用工厂建 ViewHolder，绑定时调 holder.onBind(position) */
    @SuppressWarnings("rawtypes")
    public static class Adapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> {
        public List data;
        public HolderFactory factory;

        public Adapter(List data, HolderFactory factory) {
            this.data = data;
            this.factory = factory;
        }

        public List getData() {
            return data;
        }

        public ViewHolder createHolder(HolderFactory holderFactory, ViewGroup parent, int viewType) {
            return holderFactory.create(parent, viewType);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(factory, parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // getItem reads the adapter stored here, so a holder that was never bound gets null
            // from getItem.
            holder.adapter = this;
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }
    }

    /** 末尾多一行 footer（由第二个工厂创建，如“没有更多了”） */
    public static class LoaderMoreAdapter<T> extends Adapter {
        /**
         * A negative sentinel, so it cannot clash with the default view type 0 that the base
         * adapter returns.
         */
        public static final int TYPE_FOOTER = -1000;

        public HolderFactory footerFactory;

        public LoaderMoreAdapter(List<T> data, HolderFactory itemFactory, HolderFactory footerFactory) {
            super(data, itemFactory);
            this.footerFactory = footerFactory;
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer: 5 items give a count of 6 with the footer at position
            // 5, and an empty list still gives 1 with the footer at position 0.
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == super.getItemCount() ? TYPE_FOOTER : super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return createHolder(footerFactory, parent, viewType);
            }
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /** 展开 layout 后调 initViews()；点击条目调 onItemClick */
    public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        Adapter adapter;

        public ViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            // getAdapterPosition returns NO_POSITION while the item has no settled place in the
            // adapter, so such clicks are dropped.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    onItemClick(position, v.getId());
                }
            });
            // initViews runs inside the constructor, before any bind and before a subclass's own
            // field initializers, so it should only look up views.
            initViews();
        }

        public void initViews() {
        }

        public void onBind(int position) {
        }

        public void onItemClick(int position, int viewId) {
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            return (T) itemView.findViewById(id);
        }

        /** 对应位置的数据；越界（如 footer）时为 null */
        @SuppressWarnings("unchecked")
        public <T> T getItem(int position) {
            if (adapter == null || adapter.data == null
                    || position < 0 || position >= adapter.data.size()) {
                return null;
            }
            return (T) adapter.data.get(position);
        }
    }
}
