package video.reface.apA.data;

import android.database.Cursor;

import f0.w.h;
import f0.w.p.b;

import java.util.concurrent.Callable;

public class StarExistsCallable implements Callable<Boolean> {
    public final StarDao_Impl dao;
    public final h statement;

    public StarExistsCallable(StarDao_Impl dao, h statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Boolean call() throws Exception {
        Cursor query = b.b(this.dao.__db, this.statement, false, null);
        try {
            // An empty result yields null rather than false.
            if (!query.moveToFirst()) {
                return null;
            }
            // A NULL column yields null instead of false
            Integer value = query.isNull(0) ? null : Integer.valueOf(query.getInt(0));
            // Any nonzero value counts as true: 3 gives true, 0 gives false.
            Boolean exists = value == null ? null : Boolean.valueOf(value.intValue() != 0);
            return exists;
        } finally {
            query.close();
        }
    }

    @Override
    public void finalize() {
        this.statement.y();
    }
}
