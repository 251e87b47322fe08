/*
 * Stores and reads Face rows in the face table of a Room database, returning each operation as an
 * RxJava Completable, Maybe, Single or Observable that touches the database only when subscribed.
 * Writes use one insertion adapter and three shared statements built once in the constructor.
 * deleteAll and updateLastUsedTime pass this instance to DeleteAllFacesCallable and
 * UpdateLastUsedTimeCallable, which read those public fields directly. Each read maps every column
 * of a row into a Face, decoding versions from JSON with StringListConverter and isSelfie from
 * 0/1.
 */
package video.reface.apA.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import video.reface.apA.util.StringListConverter;

public final class FaceDao_Impl implements FaceDao {
  /**
   * Database that every statement and query here runs against; the helper callables also use it to
   * open and close their transactions.
   */
  public final RoomDatabase __db;

  /**
   * Compiles its INSERT from createQuery and fills it for one Face through bind; save calls it
   * inside a transaction.
   */
  public final EntityInsertionAdapter<Face> __insertionAdapterOfFace;

  /**
   * Converts the versions list to JSON text and back: bind uses its gson directly and every read
   * uses jsonToList.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();

  /**
   * Shared statements are compiled once and handed out with acquire; each user must release in
   * finally so the next acquire can reuse the compiled statement.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * UpdateLastUsedTimeCallable binds this with the time as parameter 1 and the face id as
   * parameter 2.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLastUsedTime;

  public FaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFace = new EntityInsertionAdapter<Face>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in the order bind fills the eight ? marks, so a new column needs a
        // matching bind index. OR REPLACE makes a save that clashes with an existing row on a
        // unique key overwrite that row instead of failing.
        return "INSERT OR REPLACE INTO `Face` (`id`,`versions`,`sourceImageId`,`imageUrl`,`originalImageUrl`,`creationTime`,`lastUsedTime`,`isSelfie`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          Face value) {
        // A null id is stored as SQL NULL; the same pattern follows for the other nullable text
        // fields at indexes 3 to 5.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        final String _tmp;
        // versions is kept as one JSON text column; for example, a list of a and b becomes
        // ["a","b"], and reads turn it back with jsonToList.
        _tmp = __stringListConverter.gson.toJson(value.versions);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.sourceImageId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sourceImageId);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.imageUrl);
        }
        if (value.originalImageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.originalImageUrl);
        }
        // Both times are stored as plain longs with no conversion, so ORDER BY on them compares
        // the raw numbers.
        stmt.bindLong(6, value.creationTime);
        stmt.bindLong(7, value.lastUsedTime);
        final int _tmp_1;
        // SQLite has no boolean type, so isSelfie is stored as 1 for true and 0 for false.
        _tmp_1 = value.isSelfie ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the single face whose id matches the bound parameter; delete uses it.
        final String _query = "DELETE FROM face WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row except the one with id Original is removed. Rows whose id is NULL also stay,
        // because NULL compared with != is not true in SQL.
        final String _query = "DELETE FROM face WHERE id != \"Original\"";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastUsedTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE face SET lastUsedTime = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable save(final Face face) {
    // fromCallable defers the insert until subscription, and each subscription repeats it.
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        // setTransactionSuccessful before endTransaction commits the insert. If insert throws,
        // endTransaction runs without it, the write is rolled back and the Completable signals the
        // error.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFace.insert(face);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final String faceId) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        // The statement is acquired and bound before the transaction and released in finally after
        // endTransaction, so it returns for reuse on both success and failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // A null faceId binds NULL, and id = NULL matches no row, so nothing is deleted.
        if (faceId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, faceId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<Face> load(final String id) {
    // The query is acquired and bound when load is called, not on subscription, so every
    // subscription reruns the same bound query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face WHERE id = ?", 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    return Maybe.fromCallable(new Callable<Face>() {
      @Override
      public Face call() throws Exception {
        // false tells DBUtil not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before reading; a missing column throws
          // IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelfie");
          final Face _result;
          // Only the first matching row becomes the result. With no row, _result stays null, and a
          // null from Maybe.fromCallable completes the Maybe empty instead of emitting.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final List<String> _tmpVersions;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfVersions);
            // The JSON text from the versions column becomes a list of strings again.
            _tmpVersions = __stringListConverter.jsonToList(_tmp);
            final String _tmpSourceImageId;
            _tmpSourceImageId = _cursor.getString(_cursorIndexOfSourceImageId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpOriginalImageUrl;
            _tmpOriginalImageUrl = _cursor.getString(_cursorIndexOfOriginalImageUrl);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpLastUsedTime;
            _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
            final boolean _tmpIsSelfie;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelfie);
            // Any nonzero value reads as true, so 1 gives a selfie and 0 does not.
            _tmpIsSelfie = _tmp_1 != 0;
            _result = new Face(_tmpId,_tmpVersions,_tmpSourceImageId,_tmpImageUrl,_tmpOriginalImageUrl,_tmpCreationTime,_tmpLastUsedTime,_tmpIsSelfie);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally so it is freed even when a column lookup or conversion
          // throws.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Face>> loadAll() {
    // Zero bind arguments, since the query has no ? marks; the newest creationTime comes first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face ORDER BY creationTime DESC", 0);
    // createSingle emits one list per subscription; an empty table yields an empty list, not an
    // error.
    return RxRoom.createSingle(new Callable<List<Face>>() {
      @Override
      public List<Face> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelfie");
          // The list is sized to the row count up front, so it does not grow while filling.
          final List<Face> _result = new ArrayList<Face>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once, in ORDER
          // BY order.
          while(_cursor.moveToNext()) {
            final Face _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final List<String> _tmpVersions;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfVersions);
            _tmpVersions = __stringListConverter.jsonToList(_tmp);
            final String _tmpSourceImageId;
            _tmpSourceImageId = _cursor.getString(_cursorIndexOfSourceImageId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpOriginalImageUrl;
            _tmpOriginalImageUrl = _cursor.getString(_cursorIndexOfOriginalImageUrl);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpLastUsedTime;
            _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
            final boolean _tmpIsSelfie;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelfie);
            _tmpIsSelfie = _tmp_1 != 0;
            _item = new Face(_tmpId,_tmpVersions,_tmpSourceImageId,_tmpImageUrl,_tmpOriginalImageUrl,_tmpCreationTime,_tmpLastUsedTime,_tmpIsSelfie);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<Face>> watchAll() {
    // Same query as loadAll, but the results are emitted again as the table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face ORDER BY creationTime DESC", 0);
    // createObservable reruns this callable and emits a fresh list whenever a write invalidates
    // the face table; false means the query runs outside a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"face"}, new Callable<List<Face>>() {
      @Override
      public List<Face> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelfie");
          final List<Face> _result = new ArrayList<Face>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Face _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final List<String> _tmpVersions;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfVersions);
            _tmpVersions = __stringListConverter.jsonToList(_tmp);
            final String _tmpSourceImageId;
            _tmpSourceImageId = _cursor.getString(_cursorIndexOfSourceImageId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpOriginalImageUrl;
            _tmpOriginalImageUrl = _cursor.getString(_cursorIndexOfOriginalImageUrl);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpLastUsedTime;
            _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
            final boolean _tmpIsSelfie;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelfie);
            _tmpIsSelfie = _tmp_1 != 0;
            _item = new Face(_tmpId,_tmpVersions,_tmpSourceImageId,_tmpImageUrl,_tmpOriginalImageUrl,_tmpCreationTime,_tmpLastUsedTime,_tmpIsSelfie);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<Face>> watchAllByLastUsedTime() {
    // Sorted newest-used first, so faces with lastUsedTime 5 and 9 come out 9 then 5, and a face
    // touched by updateLastUsedTime moves to the front.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face ORDER BY lastUsedTime DESC", 0);
    // This emits again whenever face is invalidated, including after updateLastUsedTime, so the
    // reordered list arrives without a new subscription.
    return RxRoom.createObservable(__db, false, new String[]{"face"}, new Callable<List<Face>>() {
      @Override
      public List<Face> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelfie");
          final List<Face> _result = new ArrayList<Face>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Face _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final List<String> _tmpVersions;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfVersions);
            _tmpVersions = __stringListConverter.jsonToList(_tmp);
            final String _tmpSourceImageId;
            _tmpSourceImageId = _cursor.getString(_cursorIndexOfSourceImageId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpOriginalImageUrl;
            _tmpOriginalImageUrl = _cursor.getString(_cursorIndexOfOriginalImageUrl);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpLastUsedTime;
            _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
            final boolean _tmpIsSelfie;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelfie);
            _tmpIsSelfie = _tmp_1 != 0;
            _item = new Face(_tmpId,_tmpVersions,_tmpSourceImageId,_tmpImageUrl,_tmpOriginalImageUrl,_tmpCreationTime,_tmpLastUsedTime,_tmpIsSelfie);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Completable deleteAll() {
    // Delegates to DeleteAllFacesCallable, which keeps the row with id Original.
    return Completable.fromCallable(new DeleteAllFacesCallable(this));
  }

  @Override
  public Completable updateLastUsedTime(final long time, final String faceId) {
    // time and faceId are captured now; the UPDATE runs on each subscription.
    return Completable.fromCallable(new UpdateLastUsedTimeCallable(this, time, faceId));
  }
}
