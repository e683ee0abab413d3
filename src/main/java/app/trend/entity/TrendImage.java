package app.trend.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "trend_image")
public class TrendImage {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int imageId;

    @ColumnInfo(name = "url")
    public String url;

    /**
     * Refers to trend.id with no foreign key, so it is unchecked and rows stay if the trend is
     * removed.
     */
    @ColumnInfo(name = "trend_id")
    public int trendId;

    public int getTrendId() {
        return trendId;
    }

    public String getUrl() {
        return url;
    }

    public void setTrendId(int trendId) {
        this.trendId = trendId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
