/*
 * Deletes the Star row whose id matches the stored id by binding it to the DAO's shared delete
 * statement and running that statement in a transaction.
 */
package video.reface.apA.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class DeleteStarCallable implements Callable<Void> {
    public final StarDao_Impl dao;
    public final long id;

    public DeleteStarCallable(StarDao_Impl dao, long id) {
        this.dao = dao;
        this.id = id;
    }

    @Override
    public Void call() throws Exception {
        SupportSQLiteStatement statement = this.dao.__preparedStmtOfDelete.acquire();
        // Index 1 is the only placeholder in the delete query. An id with no matching row deletes
        // nothing, and the transaction still commits.
        statement.bindLong(1, this.id);
        this.dao.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.dao.__db.setTransactionSuccessful();
            return null;
        } finally {
            this.dao.__db.endTransaction();
            this.dao.__preparedStmtOfDelete.release(statement);
        }
    }
}
