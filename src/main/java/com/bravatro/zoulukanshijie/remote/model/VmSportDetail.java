/*
 * Gson bean for one exercise-guide article's title and body text.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 运动指南详情，HomeHealth 点一行时在提示框里显示标题和正文。
 */
public class VmSportDetail extends BaseVm {
    public String title;
    public String content;
}
