package app.trend.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.trend.entity.Trend;

public final class TrendDaoImpl implements TrendDao {
  public final RoomDatabase database;

  public TrendDaoImpl(RoomDatabase database) {
    this.database=database;
    new EntityInsertionAdapter<Trend>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `trend` (`id`,`userName`,`portrait`,`content`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trend value) {
        stmt.bindLong(1, value.trendId);
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getPortrait() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPortrait());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
      }
    };
  }

  @Override
  public Trend[] getAllTrends() {
    final String _sql = "SELECT * FROM trend";
    // Zero placeholders, as the query binds no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Positions are resolved by name before the loop; a renamed or missing column throws instead
      // of mismatching fields.
      final int _cursorIndexOfTrendId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfPortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // An empty table yields a zero-length array.
      final Trend[] _result = new Trend[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Trend _item;
        _item = new Trend();
        // trendId has no setter, so it is assigned directly; the other columns go through setters.
        _item.trendId = _cursor.getInt(_cursorIndexOfTrendId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmpPortrait;
        _tmpPortrait = _cursor.getString(_cursorIndexOfPortrait);
        _item.setPortrait(_tmpPortrait);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Always runs, even if reading a row throws; the released statement goes back to a shared
      // pool and must not be reused here.
      _cursor.close();
      _statement.release();
    }
  }
}
