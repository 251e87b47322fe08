/*
 * Answers whether the Star table holds any row by running the stored EXISTS query, which RxRoom
 * runs again whenever Star changes.
 */
package video.reface.apA.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class StarExistsCallable implements Callable<Boolean> {
    public final StarDao_Impl dao;
    public final RoomSQLiteQuery statement;

    public StarExistsCallable(StarDao_Impl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Boolean call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // An empty cursor gives null rather than false.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // A NULL column yields null instead of false
            Integer value = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
            // Any nonzero value counts as true, so 1 gives true and 0 gives false.
            Boolean exists = value == null ? null : Boolean.valueOf(value.intValue() != 0);
            return exists;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.statement.release();
    }
}
