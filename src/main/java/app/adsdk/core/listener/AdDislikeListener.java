package app.adsdk.core.listener;

/**
 * 广告"不感兴趣"回调
 */
public interface AdDislikeListener {

    /**
     * The user picked a dislike reason; position is its index in the reason list.
     */
    void onSelected(int position, String reason);

    /**
     * The dislike dialog was closed without a choice.
     */
    void onCancel();
}
