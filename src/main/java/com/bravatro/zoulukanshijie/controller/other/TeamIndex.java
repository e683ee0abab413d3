/*
 * Shows one paged member list inside the `Team` tabs, with its data source chosen by `type`.
 * `onInit` sets up the list, pull-to-refresh and load-more, then loads page 1. `loadData` keeps a
 * page cursor: each non-empty reply appends and moves to the next page, and an empty reply sets
 * the cursor to -1 so further load-more calls stop until a refresh resets it. After every
 * successful reply `updateEmptyView` toggles the empty message.
 */
package com.bravatro.zoulukanshijie.controller.other;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.base.core.tools.ListUtils;
import lib.base.core.util.DateUtil;
import app.share.media.BitmapUtil;
import app.presenter.BaseObserver;
import app.remote.api.AccountApi;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.RadiusImageView;
import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmApprenticeIndex;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

import java.util.ArrayList;
import java.util.List;

public class TeamIndex extends BaseFragment {
    /**
     * Fixed at creation by `newInstance` and read by both `loadData` and the view holder.
     */
    public int type = 0;// 列表类型 0/1/2，决定请求哪个接口

    public List<VmApprenticeIndex> list;
    /**
     * Next page to request, starting at 1; -1 means the last page was empty and load-more should
     * do nothing.
     */
    public int page;

    public TextView emptyText;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * When set, the back key closes this whole tabbed screen rather than only this child.
     */
    public Team parentTeam;
    public RelativeLayout rootLayout;

    /**
     * `Team.getTabFragment` calls this with type 0, 1 or 2.
     */
    public static TeamIndex newInstance(Team parent, int type) {
        TeamIndex instance = new TeamIndex();
        instance.type = type;
        instance.parentTeam = parent;
        instance.markChild();
        return instance;
    }

    @Override
    public boolean onBackPressed() {
        if (parentTeam != null) {
            parentTeam.close();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onInit() {
        rootLayout = findView(R.id.root);
        emptyText = findView(R.id.text_empty);
        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.team_recycler);

        // Refresh reloads from page 1 and load-more asks for the current page, so both paths share
        // `loadData`.
        recyclerView.linearLayout();
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new RecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter(list = new ArrayList<>(), new RecyclerView.HolderFactory() {
            @Override
            public RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
                return new ApprenticeViewHolder(parent, R.layout.i_apprentice);
            }
        }));

        loadData(true);//请求数据
    }

    /**
     * For example, if pages 1 and 2 return 15 rows each and page 3 returns none, the cursor goes
     * 1, 2, 3 and then -1, and later load-more calls return at once. An error leaves the cursor
     * unchanged, so the next attempt asks for the same page again.
     */
    public void loadData(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        if (-1 == page) {
            return;
        }
        switch (type) {
            // Type 0 and type 2 call the same endpoint with page size 15 and differ only in the
            // last flag (1 here, 0 for type 2); type 1 uses the disciples endpoint.
            case 0:
                AccountApi.getInstance().listApprentices(page, 15, 1).subscribe(new BaseObserver<List<VmApprenticeIndex>>(disposables) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // A refresh already has the pull-to-refresh spinner, so the loading
                        // overlay is shown only for load-more.
                        if (refresh) return;

                        loading().show();
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        loading().hide();
                        // Both indicators are stopped because the caller could have been either a
                        // refresh or a load-more.
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);
                    }

                    @Override
                    public void onSuccess(List<VmApprenticeIndex> dataList) {
                        loading().hide();
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);

                        if (ListUtils.isNotEmpty(dataList)) {
                            // A refresh replaces the old rows; a load-more appends to them.
                            if (refresh) {
                                list.clear();
                            }
                            list.addAll(dataList);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            // A short page (fewer than 15 rows) still advances the cursor; the
                            // next request then returns empty and ends paging.
                            page++;
                        } else {
                            // An empty first page clears stale rows so the empty message matches
                            // what is shown.
                            if (refresh) {
                                list.clear();
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                            page = -1;
                        }
                        updateEmptyView();
                    }
                });
                break;

            case 1:
                // Same handling as type 0, but rows come from `listDisciples` with page size 15.
                AccountApi.getInstance().listDisciples(page, 15).subscribe(new BaseObserver<List<VmApprenticeIndex>>(disposables) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (refresh) return;

                        loading().show();
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        loading().hide();
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);
                    }

                    @Override
                    public void onSuccess(List<VmApprenticeIndex> dataList) {
                        loading().hide();
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);

                        if (ListUtils.isNotEmpty(dataList)) {
                            if (refresh) {
                                list.clear();
                            }
                            list.addAll(dataList);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            page++;
                        } else {
                            if (refresh) {
                                list.clear();
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                            page = -1;
                        }
                        updateEmptyView();
                    }
                });
                break;

            case 2:
                // Same handling as type 0, with the last flag of `listApprentices` set to 0.
                AccountApi.getInstance().listApprentices(page, 15, 0).subscribe(new BaseObserver<List<VmApprenticeIndex>>(disposables) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (refresh) return;

                        loading().show();
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        loading().hide();
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);
                    }

                    @Override
                    public void onSuccess(List<VmApprenticeIndex> dataList) {
                        loading().hide();
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoadingMore(false);

                        if (ListUtils.isNotEmpty(dataList)) {
                            if (refresh) {
                                list.clear();
                            }
                            list.addAll(dataList);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            page++;
                        } else {
                            if (refresh) {
                                list.clear();
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                            page = -1;
                        }
                        updateEmptyView();
                    }
                });
                break;
        }
    }

    /**
     * Runs after each successful load; a failed request leaves the current rows and message as
     * they are.
     */
    public final void updateEmptyView() {
        if (ListUtils.isEmpty(list)) {
            emptyText.setVisibility(View.VISIBLE);
            // Each list type sets its own empty message.
            switch (type) {
                case 0:
                    emptyText.setText("");
                    break;
                case 1:
                    emptyText.setText("");
                    break;
                case 2:
                    emptyText.setText("");
                    break;
            }
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one list row with avatar, name, formatted join time and a description.
     */
    public class ApprenticeViewHolder extends RecyclerView.ViewHolder {
        public RadiusImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView descText;

        public ApprenticeViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void initViews() {
            avatar = findView(R.id.avatar);
            nameText = findView(R.id.name);
            timeText = findView(R.id.time);
            descText = findView(R.id.desc_text);
        }

        @Override
        public void onBind(int position) {
            VmApprenticeIndex item = getItem(position);
            nameText.setText(item.prenticeName);

            // Loads the avatar for this fragment, using the default avatar drawable both as
            // placeholder and on failure.
            BitmapUtil.displayFragment(TeamIndex.this, item.prenticeImg, avatar, false, R.drawable.ic_avatar, R.drawable.ic_avatar);
            timeText.setText(DateUtil.format(item.createTime));

            // Only type 2 rows get the shared config description, a darker colour and size 13;
            // other types only set size 16 and keep the layout's description text.
            if (type == 2) {
                descText.setTextColor(TeamIndex.this.getColor(R.color.black3));
                descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                descText.setText(VmConf.get().friendDescription);
            } else {
                descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
    }

    @Override
    public int layoutId() {
        return R.layout.f_team_index;
    }
}
