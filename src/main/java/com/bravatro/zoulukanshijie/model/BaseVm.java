package com.bravatro.zoulukanshijie.model;

import com.android.base.proguard.Keep;

import java.io.Serializable;

/**
 * 所有接口模型的基类：Gson 映射的普通 bean，public 字段。
 */
public class BaseVm implements Keep, Serializable {
}
