/*
 * Shows the unregister page. Its QQ icon copies the official QQ number given to newInstanceWithQq
 * to the clipboard and shows a toast, and its back button closes the page.
 */
package com.bravatro.zoulukanshijie.controller.settings;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import lib.common.base.util.ClipboardUtil;
import lib.base.core.util.ToastUtil;

import com.android.base.controller.BaseFragment;
import com.bravatro.zoulukanshijie.R;

public class Unregister extends BaseFragment {
    /**
     * Holds the number passed to the factory. It is read only when the QQ icon is tapped, so the
     * copy uses its value at tap time.
     */
    public String officialQq;

    public static Unregister newInstanceWithQq(String officialQq) {
        Unregister unregister = new Unregister();
        unregister.officialQq = officialQq;
        return unregister;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_unregister;
    }

    @SuppressLint("")
    @Override
    public void onInit() {
        ((ImageView) findView(R.id.iv_qq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtil.copy(officialQq);
                ToastUtil.show("官方QQ号已复制");
            }
        });

        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
