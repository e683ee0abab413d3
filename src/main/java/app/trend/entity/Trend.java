package app.trend.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Only the default constructor exists, so rows are read by setting fields one by one.
 */
@Entity(tableName = "trend")
public class Trend {
    /**
     * Has no setter, so readers assign it directly; 0 lets SQLite choose the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int trendId;

    @ColumnInfo(name = "portrait")
    public String portrait;

    @ColumnInfo(name = "content")
    public String content;

    @ColumnInfo(name = "userName")
    public String userName;

    public String getPortrait() {
        return portrait;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
