package app.trend.dao;

import androidx.room.Dao;
import androidx.room.Query;

import app.trend.entity.Trend;

/**
 * Reads every trend in one call with no paging, so the whole table is held in memory.
 */
@Dao
public interface TrendDao {

    /**
     * Returns an empty array, not null, when the table has no rows.
     */
    @Query("SELECT * FROM trend")
    Trend[] getAllTrends();
}
