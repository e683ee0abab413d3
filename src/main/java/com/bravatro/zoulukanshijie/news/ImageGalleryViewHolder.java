/*
 * Row holder for showType 3. After the base bind shows the first image, it looks up two more image
 * views and loads the second and third URLs into them. The views are looked up again on each bind
 * rather than in initViews.
 */
package com.bravatro.zoulukanshijie.news;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.base.controller.BaseFragment;
import com.bumptech.glide.Glide;
import com.bravatro.zoulukanshijie.R;

import java.util.List;

public class ImageGalleryViewHolder extends BaseViewHolder {
    public ImageView galleryImage1;
    public ImageView galleryImage2;

    public ImageGalleryViewHolder(BaseFragment fragment, ViewGroup parent, int layout) {
        super(fragment, parent, layout);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        galleryImage1 = findView(R.id.image_view_27);
        galleryImage2 = findView(R.id.image_view_28);
        List<String> urlList = newsItem.imgUrls();
        // Indexes 1 and 2 need at least three entries in imgUrls; with fewer, get throws.
        String url1 = urlList.get(1);
        Glide.with(galleryImage1.getContext()).load(url1).into(galleryImage1);
        String url2 = urlList.get(2);
        Glide.with(galleryImage2.getContext()).load(url2).into(galleryImage2);
    }

    @Override
    public void initViews() {
        super.initViews();
    }
}
