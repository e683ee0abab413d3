package app.trend.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.trend.entity.TrendImage;

public final class TrendImageDaoImpl implements TrendImageDao {
  public final RoomDatabase database;

  public TrendImageDaoImpl(RoomDatabase database) {
    this.database=database;
    new EntityInsertionAdapter<TrendImage>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `trend_image` (`id`,`url`,`trend_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrendImage value) {
        stmt.bindLong(1, value.imageId);
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getTrendId());
      }
    };
  }

  @Override
  public TrendImage[] findImagesByTrendId(int trendId) {
    final String _sql = "SELECT * FROM trend_image where trend_id = ?";
    // One placeholder, matching the single trend_id bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trendId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Looked up once by name; a missing column throws before any row is read.
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTrendId = CursorUtil.getColumnIndexOrThrow(_cursor, "trend_id");
      // No images for the trend gives an empty array, never null.
      final TrendImage[] _result = new TrendImage[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final TrendImage _item;
        _item = new TrendImage();
        _item.imageId = _cursor.getInt(_cursorIndexOfImageId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        // Copied from the row rather than the argument, though the WHERE clause makes them equal.
        _item.setTrendId(_cursor.getInt(_cursorIndexOfTrendId));
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Runs on both success and failure; the statement returns to its pool and is not used after
      // release.
      _cursor.close();
      _statement.release();
    }
  }
}
