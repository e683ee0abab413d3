/*
 * Row holder for showType 1 that behaves like ImageGalleryViewHolder: the base bind shows image 0,
 * then two extra views get URLs 1 and 2.
 */
package com.bravatro.zoulukanshijie.news;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.base.controller.BaseFragment;
import com.bumptech.glide.Glide;
import com.bravatro.zoulukanshijie.R;

import java.util.List;

/**
 * 多图
 */
public class ImageMultiViewHolder extends BaseViewHolder {
    public ImageView multiImage1;
    public ImageView multiImage2;

    public ImageMultiViewHolder(BaseFragment fragment, ViewGroup parent, int layout) {
        super(fragment, parent, layout);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        // The views are looked up on every bind rather than in initViews, and imgUrls must hold at
        // least three entries.
        multiImage1 = findView(R.id.image_view_27);
        multiImage2 = findView(R.id.image_view_28);
        List<String> urlList = newsItem.imgUrls();
        Glide.with(multiImage1.getContext()).load(urlList.get(1)).into(multiImage1);
        Glide.with(multiImage2.getContext()).load(urlList.get(2)).into(multiImage2);
    }

    @Override
    public void initViews() {
        super.initViews();
    }
}
