package video.reface.apA.data;

import f0.w.b;
import f0.w.f;
import f0.w.m;

/**
 * Writes Gif rows. persons and author are stored as strings produced by their converters.
 */
public final class GifDao_Impl implements GifDao {
  public final f __db;

  public final b<Gif> __insertionAdapterOfGif;

  public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();

  public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();

  public final m __preparedStmtOfDeleteAll;

  public GifDao_Impl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfGif = new b<Gif>(__db) {
      @Override
      public String createQuery() {
        // Re-saving a gif with an existing key replaces the row. The binds below follow this
        // column order.
        return "INSERT OR REPLACE INTO `Gif` (`id`,`video_id`,`path`,`webp_path`,`width`,`height`,`persons`,`author`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f0.y.a.f.f stmt, Gif value) {
        stmt.a.bindLong(1, value.getId());
        if (value.getVideo_id() == null) {
          stmt.a.bindNull(2);
        } else {
          stmt.a.bindString(2, value.getVideo_id());
        }
        if (value.getPath() == null) {
          stmt.a.bindNull(3);
        } else {
          stmt.a.bindString(3, value.getPath());
        }
        if (value.getWebp_path() == null) {
          stmt.a.bindNull(4);
        } else {
          stmt.a.bindString(4, value.getWebp_path());
        }
        stmt.a.bindLong(5, value.getWidth());
        stmt.a.bindLong(6, value.getHeight());
        // Unlike the text columns above, there is no NULL branch here, so the converted persons
        // and author strings are expected to be non-null.
        final String _tmp;
        _tmp = __personsTypeConverter.gson.i(value.getPersons());
        stmt.a.bindString(7, _tmp);
        final String _tmp_1;
        _tmp_1 = __authorTypeConverter.gson.i(value.getAuthor());
        stmt.a.bindString(8, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteAll = new m(__db) {
      @Override
      public String createQuery() {
        // Clears every row and keeps nothing, unlike the face table's Original row.
        final String _query = "DELETE FROM Gif";
        return _query;
      }
    };
  }
}
