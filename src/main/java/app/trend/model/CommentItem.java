/*
 * Display copy of a stored comment; from() copies the three text fields one-to-one from the entity
 * and keeps a null toUser for direct comments.
 */
package app.trend.model;

import app.trend.entity.Comment;

/**
 * 动态下的一条评论（显示用）：fromUser 回复 toUser，toUser 为空时是直接评论。
 */
public class CommentItem {
    public String fromUser;
    public String toUser;
    public String content;

    public CommentItem(String fromUser, String toUser, String content) {
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.content = content;
    }

    public static CommentItem from(Comment comment) {
        return new CommentItem(comment.fromUser, comment.toUser, comment.content);
    }
}
