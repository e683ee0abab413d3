package app.trend.dao;

import androidx.room.Dao;
import androidx.room.Query;

import app.trend.entity.TrendImage;

@Dao
public interface TrendImageDao {

    /**
     * Returns an empty array, not null, for a trend without images.
     */
    @Query("SELECT * FROM trend_image where trend_id = :trendId")
    TrendImage[] findImagesByTrendId(int trendId);
}
