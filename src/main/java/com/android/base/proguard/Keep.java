package com.android.base.proguard;

/**
 * 混淆保留标记：实现它的类（Gson 映射的类）不被混淆。
 */
public interface Keep {
}
