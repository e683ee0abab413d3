package app.base.core.callback;

/**
 * 异步结果回调（广告加载结果、错误信息、合成的图片…）
 */
@FunctionalInterface
public interface ResultCallback<T> {

    void back(T result);
}
