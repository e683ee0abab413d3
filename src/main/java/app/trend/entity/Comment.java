package app.trend.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 评论
 */
@Entity(tableName = "comment")
public class Comment {

    /**
     * With autoGenerate, an id of 0 counts as unset and SQLite assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int commentId;

    @ColumnInfo(name = "from")
    public String fromUser;

    @ColumnInfo(name = "to")
    public String toUser;

    @ColumnInfo(name = "content")
    public String content;

    /**
     * Holds a trend.id, but no foreign key is declared, so the value is never checked against the
     * trend table.
     */
    @ColumnInfo(name = "trend_id")
    public int trendId;

    public String getContent() {
        return content;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public int getTrendId() {
        return trendId;
    }

    /**
     * Takes no id; findCommentsByTrendId sets commentId after constructing.
     */
    public Comment(String fromUser, String toUser, String content, int trendId) {
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.content = content;
        this.trendId = trendId;
    }
}
