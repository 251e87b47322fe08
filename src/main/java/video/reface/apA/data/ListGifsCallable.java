/*
 * Runs the stored Gif query and builds one Gif from each result row, rebuilding the persons and
 * author values through the DAO's type converters. StarDao_Impl hands this callable to RxRoom, so
 * call can run again each time Gif or Star changes, and every run reuses the same bound query.
 */
package video.reface.apA.data;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import video.reface.apA.reface.Person;
import video.reface.apA.reface.entity.Author;

public class ListGifsCallable implements Callable<List<Gif>> {
    public final StarDao_Impl dao;
    public final RoomSQLiteQuery statement;

    public ListGifsCallable(StarDao_Impl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<Gif> call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // Column indices are looked up by name on each run, so the query must return all of
            // these columns or this throws before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int videoIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int webpPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "webp_path");
            int widthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "width");
            int heightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "height");
            int personsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "persons");
            int authorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "author");
            // The list is sized to the row count, so an empty result gives an empty list, not
            // null.
            List<Gif> gifs = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String videoId = cursor.getString(videoIdIndex);
                String path = cursor.getString(pathIndex);
                String webpPath = cursor.getString(webpPathIndex);
                int width = cursor.getInt(widthIndex);
                int height = cursor.getInt(heightIndex);
                // The persons and author columns hold strings, and each converter rebuilds its
                // object from that string.
                List<Person> persons = this.dao.__personsTypeConverter.stringToList(cursor.getString(personsIndex));
                Author author = this.dao.__authorTypeConverter.stringToObj(cursor.getString(authorIndex));
                Gif gif = new Gif(id, videoId, path, webpPath, width, height, persons, author);
                gifs.add(gif);
            }
            return gifs;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.statement.release();
    }
}
