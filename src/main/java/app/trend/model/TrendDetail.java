package app.trend.model;

import com.meltezo.trends.TrendsAdapter;

import java.util.List;

/**
 * Fields are public and also have getters, so either can be used to read them.
 */
public class TrendDetail extends TrendsAdapter.TrendItem {

    public String userName;

    public String portrait;

    public String content;

    public List<String> imageUrls;


    public List<CommentItem> comments;

    /**
     * Keeps the caller's lists by reference, not copies, so later edits to them show here. Nothing
     * rejects null.
     */
    public TrendDetail(String userName, String portrait, String content, List<String> imageUrls, List<CommentItem> comments) {
        this.userName = userName;
        this.portrait = portrait;
        this.content = content;
        this.imageUrls = imageUrls;
        this.comments = comments;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getPortrait() {
        return portrait;
    }
}
