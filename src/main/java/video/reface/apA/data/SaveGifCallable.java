/*
 * Writes one Gif through GifDao_Impl's insertion adapter inside a transaction. A clashing row is
 * replaced, and an exception rolls the write back.
 */
package video.reface.apA.data;

import java.util.concurrent.Callable;

public class SaveGifCallable implements Callable {
  public final GifDao_Impl dao;

  public final Gif gif;

  public SaveGifCallable(GifDao_Impl dao, Gif gif) {
    this.dao = dao;
    this.gif = gif;
  }

  @Override
  public Object call() throws Exception {
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfGif.insert(gif);
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
    }
  }
}
