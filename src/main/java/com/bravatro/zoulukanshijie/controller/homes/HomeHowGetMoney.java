/*
 * Web page for how to earn money: loads the bundled howEarn.html and sets the header to 怎么赚钱,
 * using HomeWebBase for visibility and back handling.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.widget.TextView;

import modules.app.core.helper.common.WebUrls;

import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeWebBase;

public class HomeHowGetMoney extends HomeWebBase {
    @Override
    public void beginLoadUrl() {
        // The url field must be set before super.beginLoadUrl, which loads it.
        url = WebUrls.createLocal("howEarn.html");

        super.beginLoadUrl();
    }

    @Override
    public void onInit() {
        super.onInit();
        ((TextView) findView(R.id.headerContentView)).setText("怎么赚钱");
    }

    @Override
    public int layoutId() {
        return R.layout.frag_how_earn;
    }
}
