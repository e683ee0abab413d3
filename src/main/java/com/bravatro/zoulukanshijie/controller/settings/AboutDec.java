/*
 * Shows a page from the fragment_about_dec layout and sets the title bar text when the page
 * initializes.
 */
package com.bravatro.zoulukanshijie.controller.settings;

import com.android.base.controller.BaseFragment;
import com.bravatro.zoulukanshijie.R;

public class AboutDec extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.fragment_about_dec;
    }

    @Override
    public void onInit() {
        getTitleBar().setTitle("");
    }
}
