/*
 * Writes one Star through the DAO's insertion adapter inside a transaction. Because the adapter
 * uses INSERT OR REPLACE, a Star whose id already exists overwrites that row's time.
 */
package video.reface.apA.data;

import java.util.concurrent.Callable;

public class InsertStarCallable implements Callable<Void> {
    public final StarDao_Impl dao;
    public final Star star;

    public InsertStarCallable(StarDao_Impl dao, Star star) {
        this.dao = dao;
        this.star = star;
    }

    @Override
    public Void call() throws Exception {
        this.dao.__db.beginTransaction();
        try {
            this.dao.__insertionAdapterOfStar.insert(this.star);
            this.dao.__db.setTransactionSuccessful();
            return null;
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
