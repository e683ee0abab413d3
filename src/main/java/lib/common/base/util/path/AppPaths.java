package lib.common.base.util.path;

/**
 * 应用在外部存储根目录下的文件夹名
 */
public class AppPaths {
    public static String ROOT_DIR = "ZouLuKanShiJie";
}
