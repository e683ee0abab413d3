/*
 * Shows a fixed list of 11 dragon cover cards. Positions 0 and 1 use the plain cover cell with a
 * title; every later position uses the lock cell with an unlock text. Both load their image from
 * assets as dragon/N.webp, where N is the position plus one. Pull to refresh stops at once without
 * reloading.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.base.core.util.AppConfig;

import com.android.base.view.RecyclerView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeDragon extends HomeBase {
    public RecyclerView recyclerView;
    public List<String> pageNames;

    @Override
    public void onInit() {
        super.onInit();
        getSwipeBackLayout().setEnableGesture(false);

        recyclerView = findView(getRecyclerViewId());
        recyclerView.linearLayout();
        // The refresh indicator is cleared immediately; the list is never reloaded from here.
        recyclerView.setOnRefreshListener(() -> recyclerView.setRefreshing(false));

        pageNames = new ArrayList<>();

        // 初始化列表
        recyclerView.setAdapter(new RecyclerView.Adapter(pageNames, (parent, viewType) -> new ViewHolderLock(parent, R.layout.cell_cover_lock)) {
            @Override
            public int getItemViewType(int position) {
                // Positions 0 and 1 get type 0 and every later position type 1.
                if (position <= 1) return 0;
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0) {// 前两个不加锁
                    return createHolder((par, vt) -> new ViewHolder(par, R.layout.cell_cover), parent, viewType);
                }
                return super.onCreateViewHolder(parent, viewType);
            }
        });


        reloadItems();
    }

    /**
     * Always refills the same 11 entries, "1" to "11", then redraws the whole list.
     */
    public final synchronized void reloadItems() {
        pageNames.clear();
        for (int i = 1; i <= 11; i++) {
            pageNames.add(String.valueOf(i));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public class ViewHolderLock extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView numberView;
        public TextView lockText;

        public ViewHolderLock(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void initViews() {
            imageView = findView(R.id.coverImg);
            numberView = findView(R.id.numberView);
            lockText = findView(R.id.lockText);
        }

        @Override
        public void onBind(int position) {
            // Shown numbers are 1-based: position 0 shows 1.
            numberView.setText(String.valueOf(position + 1));
            // The lock text asks for (position - 1) * 10 articles: position 2, the first locked
            // card, asks for 10, and position 10 asks for 90.
            lockText.setText(
                    MessageFormat.format("阅读{0}篇文章解锁", (position - 1) * 10)
            );
            // Position 4, for example, loads dragon/5.webp.
            imageView.setImageBitmap(AppConfig.loadAssetBitmap("dragon/" + (position + 1) + ".webp"));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView numberView;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void initViews() {
            imageView = findView(R.id.coverImg);
            titleView = findView(R.id.dragonGenderView);
            numberView = findView(R.id.numberView);
        }

        @Override
        public void onBind(int position) {
            // Only position 0 is titled 婴儿龙; position 1 gets 少儿龙.
            if (position == 0) {
                titleView.setText("婴儿龙");
            } else {
                titleView.setText("少儿龙");
            }
            numberView.setText(String.valueOf(position + 1));
            imageView.setImageBitmap(AppConfig.loadAssetBitmap("dragon/" + (position + 1) + ".webp"));
        }

    }

    public int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    @Override
    public int layoutId() {
        return R.layout.frag_dragon;
    }
}
