/*
 * Writes Gif rows to the Gif table and clears that table, both as Completables that do nothing
 * until subscribed. The insertion adapter and the shared DELETE statement are public fields
 * because SaveGifCallable and DeleteAllGifsCallable reach into this instance for them, along with
 * the database. The persons and author fields become JSON text through the Gson inside the two
 * converters.
 */
package video.reface.apA.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;

public final class GifDao_Impl implements GifDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Gif> __insertionAdapterOfGif;

  public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();

  public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GifDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGif = new EntityInsertionAdapter<Gif>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a Gif that clashes with an existing row on a unique key overwrite that
        // row instead of failing.
        return "INSERT OR REPLACE INTO `Gif` (`id`,`video_id`,`path`,`webp_path`,`width`,`height`,`persons`,`author`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Gif value) {
        // id, width and height are bound as integers, while the three text fields store NULL when
        // absent.
        stmt.bindLong(1, value.getId());
        if (value.getVideo_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideo_id());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getWebp_path() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWebp_path());
        }
        stmt.bindLong(5, value.getWidth());
        stmt.bindLong(6, value.getHeight());
        final String _tmp;
        // persons and author are written as JSON text into columns 7 and 8, each through its own
        // converter's Gson.
        _tmp = __personsTypeConverter.gson.toJson(value.getPersons());
        stmt.bindString(7, _tmp);
        final String _tmp_1;
        _tmp_1 = __authorTypeConverter.gson.toJson(value.getAuthor());
        stmt.bindString(8, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Gif";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final Gif gif) {
    return Completable.fromCallable(new SaveGifCallable(this, gif));
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new DeleteAllGifsCallable(this));
  }
}
