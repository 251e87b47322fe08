/*
 * Implements StarDao on a Room database. The writes return Completables whose callables share this
 * object's database, insertion adapter and prepared delete statements. The reads return RxRoom
 * Observables that run their query again whenever one of the listed tables changes. No database
 * work happens until a returned Completable or Observable is subscribed. The insert and delete
 * callables open and end their own transactions, and the query callables hold their
 * RoomSQLiteQuery until they are finalized.
 */
package video.reface.apA.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public final class StarDao_Impl implements StarDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Star> __insertionAdapterOfStar;
    public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();
    public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();
    public final SharedSQLiteStatement __preparedStmtOfDelete;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StarDao_Impl(RoomDatabase db) {
        this.__db = db;
        // The adapter binds id to the first placeholder and time to the second, in the same order
        // as the columns in its query.
        this.__insertionAdapterOfStar = new EntityInsertionAdapter<Star>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Star` (`id`,`time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Star value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.time);
            }
        };
        // A SharedSQLiteStatement compiles its query once and hands the statement out on acquire,
        // so each callable releases it after use.
        SharedSQLiteStatement deleteStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Star WHERE id = ?";
            }
        };
        this.__preparedStmtOfDelete = deleteStatement;
        SharedSQLiteStatement deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Star";
            }
        };
        this.__preparedStmtOfDeleteAll = deleteAllStatement;
    }

    @Override
    public Completable addStar(Star star) {
        return Completable.fromCallable(new InsertStarCallable(this, star));
    }

    @Override
    public Completable removeStar(long id) {
        return Completable.fromCallable(new DeleteStarCallable(this, id));
    }

    @Override
    public Completable deleteAll() {
        return Completable.fromCallable(new DeleteAllStarsCallable(this));
    }

    @Override
    public Observable<List<Gif>> getStars(long gifId) {
        // The single placeholder is bound to gifId, and the join keeps only Gif rows that have a
        // Star with that id.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT Gif.* FROM Gif INNER JOIN Star ON Gif.id = Star.id WHERE Star.id = ?", 1);
        statement.bindLong(1, gifId);
        return RxRoom.createObservable(__db, false, new String[]{"Gif", "Star"}, new GetStarsCallable(this, statement));
    }

    @Override
    public Observable<List<Gif>> getStarredGifs() {
        // Rows come newest star first because they are ordered by Star.time descending. A star
        // with a larger time appears at the top.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT Gif.* FROM Gif INNER JOIN Star ON Gif.id = Star.id ORDER BY Star.time DESC", 0);
        return RxRoom.createObservable(__db, false, new String[]{"Gif", "Star"}, new ListGifsCallable(this, statement));
    }

    @Override
    public Observable<Boolean> hasStarredGifs() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM Star)", 0);
        // Only Star is watched, since this result depends on no other table.
        return RxRoom.createObservable(__db, false, new String[]{"Star"}, new StarExistsCallable(this, statement));
    }
}
