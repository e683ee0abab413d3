package app.trend.dao;

import androidx.room.Dao;
import androidx.room.Query;

import app.trend.entity.Comment;

@Dao
public interface CommentDao {

    /**
     * Yields a zero-length array, not null, for a trend without comments.
     */
    @Query("SELECT * FROM comment WHERE trend_id = :trendId")
    Comment[] findCommentsByTrendId(int trendId);
}
