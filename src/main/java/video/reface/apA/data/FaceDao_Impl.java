package video.reface.apA.data;

import android.database.Cursor;

import f0.v.a;
import f0.w.b;
import f0.w.f;
import f0.w.k;
import f0.w.m;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import m0.b.b0.e.a.h;
import m0.b.j;
import m0.b.n;
import m0.b.t;

import video.reface.apA.util.StringListConverter;

/**
 * Persists Face rows in the face table and maps cursor rows back to Face. Every reader looks up
 * the same eight columns by name, so renaming a column means changing the insert query, the bind
 * order and all four readers.
 */
public final class FaceDao_Impl implements FaceDao {
  public final f __db;

  public final b<Face> __insertionAdapterOfFace;

  /**
   * One converter instance serves both directions: versions are turned into a string on insert and
   * parsed back with jsonToList on read.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();

  public final m __preparedStmtOfDelete;

  public final m __preparedStmtOfDeleteAll;

  public final m __preparedStmtOfUpdateLastUsedTime;

  public FaceDao_Impl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfFace = new b<Face>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means saving a face whose key already exists overwrites that row
        // instead of failing. Placeholder i takes the i-th listed column, so the bind calls below
        // must keep this order.
        return "INSERT OR REPLACE INTO `Face` (`id`,`versions`,`sourceImageId`,`imageUrl`,`originalImageUrl`,`creationTime`,`lastUsedTime`,`isSelfie`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f0.y.a.f.f stmt,
          Face value) {
        if (value.id == null) {
          stmt.a.bindNull(1);
        } else {
          stmt.a.bindString(1, value.id);
        }
        final String _tmp;
        // The string made from versions goes to column 2; if it comes back null, the column is
        // stored as NULL.
        _tmp = __stringListConverter.gson.i(value.versions);
        if (_tmp == null) {
          stmt.a.bindNull(2);
        } else {
          stmt.a.bindString(2, _tmp);
        }
        if (value.sourceImageId == null) {
          stmt.a.bindNull(3);
        } else {
          stmt.a.bindString(3, value.sourceImageId);
        }
        if (value.imageUrl == null) {
          stmt.a.bindNull(4);
        } else {
          stmt.a.bindString(4, value.imageUrl);
        }
        if (value.originalImageUrl == null) {
          stmt.a.bindNull(5);
        } else {
          stmt.a.bindString(5, value.originalImageUrl);
        }
        stmt.a.bindLong(6, value.creationTime);
        stmt.a.bindLong(7, value.lastUsedTime);
        final int _tmp_1;
        // isSelfie is stored as 1 or 0, and the readers treat any nonzero value as true.
        _tmp_1 = value.isSelfie ? 1 : 0;
        stmt.a.bindLong(8, _tmp_1);
      }
    };
    this.__preparedStmtOfDelete = new m(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM face WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new m(__db) {
      @Override
      public String createQuery() {
        // Removes every row except the one whose id is exactly Original. Rows with a NULL id also
        // survive, because NULL != value is never true in SQL.
        final String _query = "DELETE FROM face WHERE id != \"Original\"";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastUsedTime = new m(__db) {
      @Override
      public String createQuery() {
        // Only lastUsedTime changes, so ordering by creationTime is unaffected.
        final String _query = "UPDATE face SET lastUsedTime = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public m0.b.b save(final Face face) {
    return new h(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        // The success mark is reached only if insert returns. If insert throws, the transaction
        // ends unmarked, and the finally block still ends it.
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
  public m0.b.b delete(final String faceId) {
    return new h(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        final f0.y.a.f.f _stmt = __preparedStmtOfDelete.acquire();
        // A null faceId binds NULL, and id = NULL matches no row, so nothing is deleted.
        if (faceId == null) {
          _stmt.a.bindNull(1);
        } else {
          _stmt.a.bindString(1, faceId);
        }
        // The statement is acquired and bound before the transaction starts.
        __db.beginTransaction();
        try {
          _stmt.a();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, inside finally, so the statement goes back even
          // when execution throws.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  @Override
  public j<Face> load(final String id) {
    // The id is bound here, when load is called, not when the query later runs.
    final f0.w.h _statement = f0.w.h.e("SELECT * FROM face WHERE id = ?", 1);
    int _argIndex = 1;
    _statement.p(_argIndex, id);
    return new m0.b.b0.e.c.h<>(new Callable<Face>() {
      @Override
      public Face call() throws Exception {
        final Cursor _cursor = f0.w.p.b.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a.i(_cursor, "id");
          final int _cursorIndexOfVersions = a.i(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = a.i(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = a.i(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = a.i(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = a.i(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = a.i(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = a.i(_cursor, "isSelfie");
          final Face _result;
          // Only the first matching row is read. If none match, the callable returns null.
          if(_cursor.moveToFirst()) {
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
            _result = new Face(_tmpId,_tmpVersions,_tmpSourceImageId,_tmpImageUrl,_tmpOriginalImageUrl,_tmpCreationTime,_tmpLastUsedTime,_tmpIsSelfie);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.y();
      }
    });
  }

  @Override
  public t<List<Face>> loadAll() {
    // Newest creationTime first.
    final f0.w.h _statement = f0.w.h.e("SELECT * FROM face ORDER BY creationTime DESC", 0);
    return new m0.b.b0.e.f.a<>(new k(new Callable<List<Face>>() {
      @Override
      public List<Face> call() throws Exception {
        final Cursor _cursor = f0.w.p.b.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a.i(_cursor, "id");
          final int _cursorIndexOfVersions = a.i(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = a.i(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = a.i(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = a.i(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = a.i(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = a.i(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = a.i(_cursor, "isSelfie");
          // Sized from the row count. An empty table gives an empty list, never null.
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
        _statement.y();
      }
    }));
  }

  @Override
  public n<List<Face>> watchAll() {
    final f0.w.h _statement = f0.w.h.e("SELECT * FROM face ORDER BY creationTime DESC", 0);
    // The table array names face, the table this query reads; keep it matching the FROM clause.
    return f0.w.j.a(__db, false, new String[]{"face"}, new Callable<List<Face>>() {
      @Override
      public List<Face> call() throws Exception {
        final Cursor _cursor = f0.w.p.b.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a.i(_cursor, "id");
          final int _cursorIndexOfVersions = a.i(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = a.i(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = a.i(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = a.i(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = a.i(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = a.i(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = a.i(_cursor, "isSelfie");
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
        _statement.y();
      }
    });
  }

  @Override
  public n<List<Face>> watchAllByLastUsedTime() {
    // Same mapping as watchAll, but ordered by lastUsedTime descending, so a face whose
    // lastUsedTime is set to a later value moves ahead.
    final f0.w.h _statement = f0.w.h.e("SELECT * FROM face ORDER BY lastUsedTime DESC", 0);
    return f0.w.j.a(__db, false, new String[]{"face"}, new Callable<List<Face>>() {
      @Override
      public List<Face> call() throws Exception {
        final Cursor _cursor = f0.w.p.b.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a.i(_cursor, "id");
          final int _cursorIndexOfVersions = a.i(_cursor, "versions");
          final int _cursorIndexOfSourceImageId = a.i(_cursor, "sourceImageId");
          final int _cursorIndexOfImageUrl = a.i(_cursor, "imageUrl");
          final int _cursorIndexOfOriginalImageUrl = a.i(_cursor, "originalImageUrl");
          final int _cursorIndexOfCreationTime = a.i(_cursor, "creationTime");
          final int _cursorIndexOfLastUsedTime = a.i(_cursor, "lastUsedTime");
          final int _cursorIndexOfIsSelfie = a.i(_cursor, "isSelfie");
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
        _statement.y();
      }
    });
  }
}
