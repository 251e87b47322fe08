/*
 * Sets lastUsedTime of one face row using FaceDao_Impl's shared UPDATE statement inside a
 * transaction; FaceDao_Impl.updateLastUsedTime wraps it in a Completable.
 */
package video.reface.apA.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class UpdateLastUsedTimeCallable implements Callable {
  public final FaceDao_Impl dao;

  public final long time;

  public final String faceId;

  public UpdateLastUsedTimeCallable(FaceDao_Impl dao, long time, String faceId) {
    this.dao = dao;
    this.time = time;
    this.faceId = faceId;
  }

  @Override
  public Object call() throws Exception {
    final SupportSQLiteStatement _stmt = dao.__preparedStmtOfUpdateLastUsedTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    // A null id binds NULL, and id = NULL is never true in SQL, so no row is updated.
    if (faceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, faceId);
    }
    dao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
      // The statement is released after endTransaction, on success or failure, so the next update
      // can reacquire it.
      dao.__preparedStmtOfUpdateLastUsedTime.release(_stmt);
    }
  }
}
