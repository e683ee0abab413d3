/*
 * Single-picture row used for showType 2 and as the default holder. Both overrides only delegate,
 * so it shows exactly what BaseViewHolder binds.
 */
package com.bravatro.zoulukanshijie.news;

import android.view.ViewGroup;

import com.android.base.controller.BaseFragment;

public class ImageViewHolder extends BaseViewHolder {

    public ImageViewHolder(BaseFragment fragment, ViewGroup parent, int layout) {
        super(fragment, parent, layout);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
    }

    @Override
    public void initViews() {
        super.initViews();
    }
}
