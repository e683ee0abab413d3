/*
 * Base list row for a news item: onBind fills title, publish time, author and the first image from
 * the item at the given position, and a click opens NewsDetail for that item's url through the
 * owning fragment. onBind reads the views that initViews looks up, so initViews must run before
 * the first bind. Subclasses call super.onBind first and then read newsItem.
 */
package com.bravatro.zoulukanshijie.news;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseFragment;
import com.android.base.view.RecyclerView;
import com.bumptech.glide.Glide;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.model.VmNews;

import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseFragment fragment;
    public TextView titleView;
    public TextView authorView;
    public TextView timeView;
    public ImageView imageView;

    /**
     * Set on every bind so subclasses can read the current item after super.onBind returns.
     */
    public VmNews.NewsKH newsItem;

    public BaseViewHolder(BaseFragment fragment, ViewGroup parent, int layout) {
        super(parent, layout);
        this.fragment = fragment;
    }

    @Override
    public void onBind(int position) {
        VmNews.NewsKH item = getItem(position);
        newsItem = item;
        titleView.setText(item.title());

        timeView.setText(newsItem.pubTime());
        List<String> urlList = newsItem.imgUrls();
        // Loads index 0 of imgUrls, so an item needs at least one image URL; with an empty list,
        // get(0) throws.
        Glide.with(imageView.getContext())
                .load(urlList.get(0))
                .into(imageView);

        //设置作者
        authorView.setText(newsItem.uperName);
    }

    @Override
    public void onItemClick(int position, int viewId) {
        super.onItemClick(position, viewId);
        VmNews.NewsKH news = getItem(position);
        // Looks the item up again by position rather than using newsItem, then opens the detail
        // page for its url.
        fragment.open( NewsDetail.newInstance(news.url()) );
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.text_view_26);
        timeView = findView( R.id.text_view_25);
        imageView = findView( R.id.image_view_26 );
        authorView = findView( R.id.text_view_24 );
    }

}
