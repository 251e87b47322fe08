/*
 * Clears the face table except the row whose id is the text Original. It runs FaceDao_Impl's
 * shared delete statement in one transaction, and FaceDao_Impl.deleteAll wraps it in a
 * Completable, so nothing runs until subscription.
 */
package video.reface.apA.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class DeleteAllFacesCallable implements Callable {
  public final FaceDao_Impl dao;

  public DeleteAllFacesCallable(FaceDao_Impl dao) {
    this.dao = dao;
  }

  @Override
  public Object call() throws Exception {
    final SupportSQLiteStatement _stmt = dao.__preparedStmtOfDeleteAll.acquire();
    dao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
      dao.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
