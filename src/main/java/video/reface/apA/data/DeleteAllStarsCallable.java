/*
 * Empties the Star table when called, running the DAO's shared delete-all statement inside a
 * transaction so the delete is committed only if it succeeds.
 */
package video.reface.apA.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class DeleteAllStarsCallable implements Callable<Void> {
    public final StarDao_Impl dao;

    public DeleteAllStarsCallable(StarDao_Impl dao) {
        this.dao = dao;
    }

    @Override
    public Void call() throws Exception {
        SupportSQLiteStatement statement = this.dao.__preparedStmtOfDeleteAll.acquire();
        this.dao.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.dao.__db.setTransactionSuccessful();
            return null;
        } finally {
            // Ending the transaction commits or rolls back, and releasing hands the shared
            // statement back to the DAO for the next call.
            this.dao.__db.endTransaction();
            this.dao.__preparedStmtOfDeleteAll.release(statement);
        }
    }
}
