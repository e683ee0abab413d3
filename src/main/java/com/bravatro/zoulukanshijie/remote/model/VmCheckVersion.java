package com.bravatro.zoulukanshijie.remote.model;

import androidx.appcompat.app.AlertDialog;

import lib.base.common.utils.download.DownloadManager;
import lib.base.core.util.StringUtils;
import lib.base.core.util.ToastUtil;

import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * shua-world/version/check。有新版本时弹窗，“立即更新”把安装包地址交给 DownloadManager。
 */
public class VmCheckVersion extends BaseVm {
    /**
     * -1 已是最新版本；0 可选更新，1 强制更新
     */
    public int force;
    public String version;
    // 安装包地址
    public String url;
    // 更新说明
    public String content;

    /** 弹窗文字，prepare 时拼好 */
    public transient String message;

    /** 没有新版本（force == -1）时什么也不做 */
    public void showUpdate(MainActivity activity) {
        if (force == -1) return;
        prepare(activity);
        show(activity);
    }

    public void prepare(MainActivity activity) {
        message = "发现新版本 " + (version == null ? "" : version);
        if (StringUtils.isNotEmpty(content)) {
            message += "\n" + content;
        }
    }

    /** 强制更新时不能关掉，也没有“以后再说” */
    public void show(MainActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (message == null) {
            prepare(activity);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage(message)
                .setCancelable(force != 1)
                .setPositiveButton("立即更新", (dialog, which) -> download(activity));
        if (force != 1) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /** 下载时在 activity 上浮一个进度条（FloatingProgress） */
    public void download(MainActivity activity) {
        if (StringUtils.isEmpty(url)) {
            ToastUtil.show("下载地址无效");
            return;
        }
        DownloadManager.getInstance().download(activity, url, version);
        ToastUtil.show("开始下载新版本");
    }
}
