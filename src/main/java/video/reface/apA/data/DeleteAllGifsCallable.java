/*
 * Empties the Gif table by running GifDao_Impl's shared DELETE statement in a transaction. The
 * statement goes back to the DAO in finally, so later deleteAll calls can reuse it.
 */
package video.reface.apA.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class DeleteAllGifsCallable implements Callable {
  public final GifDao_Impl dao;

  public DeleteAllGifsCallable(GifDao_Impl dao) {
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
