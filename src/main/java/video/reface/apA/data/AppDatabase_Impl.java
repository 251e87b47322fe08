/*
 * Implements the Room database over three tables, Gif, Star and Face, at schema version 9.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates or drops the tables, records the
 * identity hash in Room's master table, and runs registered callbacks when the database is created
 * or opened. Each DAO getter builds its Impl lazily, once per database, with double-checked
 * locking. clearAllTables empties all three tables in one transaction and then compacts the file.
 */
package video.reface.apA.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Written by hand in the shape room-compiler 2.2.5 gives (the build runs no annotation processor).
 * The tables match what MIGRATION_8_9 leaves and the columns the *_Impl SQL uses.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile, so the double-checked lazy init publishes a fully built DAO to other threads.
   */
  private volatile GifDao _gifDao;

  private volatile StarDao _starDao;

  private volatile FaceDao _faceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 9 is the schema version. The string passed after the delegate is the expected identity hash,
    // the same one written into the master table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // persons and author are stored as TEXT and rebuilt by type converters. Only author may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Gif` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `persons` TEXT NOT NULL, `author` TEXT, PRIMARY KEY(`id`))");
        // One row per starred id with its time. id is the primary key, so each id appears at most
        // once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Star` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Face is keyed by a TEXT id. isSelfie is kept as an INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Face` (`id` TEXT NOT NULL, `versions` TEXT NOT NULL, `sourceImageId` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `originalImageUrl` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, `isSelfie` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Stores the identity hash that RoomOpenHelper compares against on later opens.
        _db.execSQL(RoomMasterTable.createInsertQuery("47a1e2ba1ed8f3cc4f143909a1f3bf28"));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three app tables. The master table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Gif`");
        _db.execSQL("DROP TABLE IF EXISTS `Star`");
        _db.execSQL("DROP TABLE IF EXISTS `Face`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered no callbacks. Otherwise each one runs in
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker and the callbacks run, so
        // both see it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "47a1e2ba1ed8f3cc4f143909a1f3bf28");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configured factory and uses the configured database name.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No views or shadow tables, so both maps are empty. Changes are tracked for the three tables
    // by name.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Gif", "Star", "Face");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Gif`");
      _db.execSQL("DELETE FROM `Star`");
      _db.execSQL("DELETE FROM `Face`");
      // The three deletes commit together, or roll back together if one throws.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back to the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        // VACUUM runs only outside a transaction, because SQLite cannot vacuum inside one.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GifDao gifDao() {
    // The second null check inside the lock keeps two threads from each creating a DAO.
    if (_gifDao == null) {
      synchronized (this) {
        if (_gifDao == null) _gifDao = new GifDao_Impl(this);
      }
    }
    return _gifDao;
  }

  @Override
  public StarDao starDao() {
    if (_starDao == null) {
      synchronized (this) {
        if (_starDao == null) _starDao = new StarDao_Impl(this);
      }
    }
    return _starDao;
  }

  @Override
  public FaceDao faceDao() {
    if (_faceDao == null) {
      synchronized (this) {
        if (_faceDao == null) _faceDao = new FaceDao_Impl(this);
      }
    }
    return _faceDao;
  }
}
