/*
 * Defines the Room database over the Gif, Star and Face tables at schema version 9. It also holds
 * the migrations that bring an older on-disk schema up one version at a time, from 1 to 9.
 * Rebuilding migrations copy rows into a _new table, drop the old table and rename the new one.
 * Room implements the DAO accessors.
 */
package video.reface.apA.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [Gif::class, Star::class, Face::class],
    version = 9
)
abstract class AppDatabase: RoomDatabase() {

    companion object {

        /**
         * Volatile, so an instance assigned on one thread is seen by reads on other threads.
         */
        @Volatile
        var instance: AppDatabase? = null

        /**
         * IF NOT EXISTS lets this step run even where a table is already present.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `Gif` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `person_id` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `Star` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                }
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `Gif_new` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `persons` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    // Wraps each row's single person_id in a one-element list text with an empty
                    // preview_url, so person_id abc becomes [{person_id:"abc",preview_url:""}].
                    execSQL("INSERT INTO Gif_new (id, video_id, path, webp_path, width, height, persons) SELECT id, video_id, path, webp_path, width, height, '[{person_id:\"' || person_id || '\",preview_url:\"\"}]' as persons FROM Gif")

                    execSQL("DROP TABLE Gif")
                    execSQL("ALTER TABLE Gif_new RENAME TO Gif")
                }
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // The empty default fills id2 on existing rows, as a NOT NULL column added by
                    // ALTER needs a default.
                    execSQL("ALTER TABLE `Face` ADD `id2` TEXT NOT NULL DEFAULT ''")
                }
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {

                    execSQL("CREATE TABLE IF NOT EXISTS `Face_new` (`id` TEXT NOT NULL, `versions` TEXT NOT NULL, `sourceImageId` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, PRIMARY KEY(`id`))")

                    // Every existing face gets the versions list ["v1"]. id2 is not copied, so
                    // this rebuild removes that column.
                    execSQL("INSERT INTO Face_new (id, versions, sourceImageId, imageUrl, creationTime) SELECT id, '[\"v1\"]' as versions, sourceImageId, imageUrl, creationTime FROM Face")

                    execSQL("DROP TABLE Face")
                    execSQL("ALTER TABLE Face_new RENAME TO Face")
                }
            }
        }

        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    execSQL("ALTER TABLE Face ADD `lastUsedTime` INTEGER NOT NULL DEFAULT 0")
                }
            }
        }

        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    execSQL("ALTER TABLE Face ADD `originalImageUrl` TEXT NOT NULL DEFAULT ''")
                }
            }
        }

        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // The column is nullable, so existing rows read back as NULL, which
                    // AuthorTypeConverter turns into a null Author.
                    execSQL("ALTER TABLE Gif ADD `author` TEXT")
                }
            }
        }

        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // Stored as an integer, so the default 0 marks existing faces as not selfies.
                    execSQL("ALTER TABLE Face ADD `isSelfie` INTEGER NOT NULL DEFAULT 0")
                }
            }
        }
    }


    abstract fun gifDao(): GifDao
    abstract fun starDao(): StarDao
    abstract fun faceDao(): FaceDao
}
