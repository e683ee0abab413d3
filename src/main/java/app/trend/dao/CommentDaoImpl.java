package app.trend.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.trend.entity.Comment;

/**
 * Reads block the calling thread until every row has been copied out of the cursor.
 */
public final class CommentDaoImpl implements CommentDao {
  public final RoomDatabase database;

  public CommentDaoImpl(RoomDatabase database) {
    this.database=database;
    new EntityInsertionAdapter<Comment>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `comment` (`id`,`from`,`to`,`content`,`trend_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Comment value) {
        stmt.bindLong(1, value.commentId);
        if (value.getFromUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFromUser());
        }
        if (value.getToUser() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToUser());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getTrendId());
      }
    };
  }

  @Override
  public Comment[] findCommentsByTrendId(int trendId) {
    final String _sql = "SELECT * FROM comment WHERE trend_id = ?";
    // The count is the number of ? placeholders and must match the one trend_id bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trendId);
    // Refuses a blocking read while a suspending transaction is open on this database.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are found by name once, before the loop; a missing column throws here
      // instead of reading the wrong field.
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTrendId = CursorUtil.getColumnIndexOrThrow(_cursor, "trend_id");
      // Sized from the row count, so no matching rows gives an empty array, never null.
      final Comment[] _result = new Comment[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Comment _item;
        final String _tmpFromUser;
        _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
        final String _tmpToUser;
        _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpTrendId;
        _tmpTrendId = _cursor.getInt(_cursorIndexOfTrendId);
        // The constructor takes every column except the id, which is set afterwards.
        _item = new Comment(_tmpFromUser,_tmpToUser,_tmpContent,_tmpTrendId);
        _item.commentId = _cursor.getInt(_cursorIndexOfCommentId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Runs on success and on exception; release hands the statement back to its pool, so it must
      // not be touched after this.
      _cursor.close();
      _statement.release();
    }
  }
}
