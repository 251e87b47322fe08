package video.reface.apA.data;

import f0.w.b;
import f0.w.f;
import f0.w.m;

public final class StarDao_Impl implements StarDao {
    public final f __db;
    public final b<Star> __insertionAdapterOfStar;
    public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();
    public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();
    public final m __preparedStmtOfDelete;
    public final m __preparedStmtOfDeleteAll;

    public StarDao_Impl(f db) {
        this.__db = db;
        this.__insertionAdapterOfStar = new b<Star>(db) {
            @Override
            public String createQuery() {
                // On a constraint conflict, OR REPLACE swaps the old Star row for the new one
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `Star` (`id`,`time`) VALUES (?,?)";
            }

            @Override
            public void bind(f0.y.a.f.f statement, Star value) {
                // Bind positions are 1-based and follow the column list: id first, then time.
                statement.a.bindLong(1, value.id);
                statement.a.bindLong(2, value.time);
            }
        };
        m deleteStatement = new m(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Star WHERE id = ?";
            }
        };
        this.__preparedStmtOfDelete = deleteStatement;
        m deleteAllStatement = new m(db) {
            @Override
            public String createQuery() {
                // Removes every Star row; on an empty table it changes nothing.
                return "DELETE FROM Star";
            }
        };
        this.__preparedStmtOfDeleteAll = deleteAllStatement;
    }
}
