package com.bravatro.zoulukanshijie.utils;

import androidx.core.content.FileProvider;

/**
 * 分享图片、安装包用的 FileProvider；authority 是本类的全名。
 */
public class AppFileProvider extends FileProvider {
}
