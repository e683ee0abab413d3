package com.bravatro.zoulukanshijie.controller.settings;

import com.android.base.controller.BaseFragment;
import com.lechuan.midunovel.view.R;

public class AboutDec extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.fragment_about_dec;
    }

    @Override
    public void onInit() {
        toolbar().setTitle("");
    }
}
