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

public class GetStarsCallable implements Callable<List<Gif>> {
    public final StarDao_Impl dao;
    public final RoomSQLiteQuery statement;

    public GetStarsCallable(StarDao_Impl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<Gif> call() throws Exception {
        Cursor query = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int videoIdIndex = CursorUtil.getColumnIndexOrThrow(query, "video_id");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(query, "path");
            int webpPathIndex = CursorUtil.getColumnIndexOrThrow(query, "webp_path");
            int widthIndex = CursorUtil.getColumnIndexOrThrow(query, "width");
            int heightIndex = CursorUtil.getColumnIndexOrThrow(query, "height");
            int personsIndex = CursorUtil.getColumnIndexOrThrow(query, "persons");
            int authorIndex = CursorUtil.getColumnIndexOrThrow(query, "author");
            // Capacity is preset from the row count; an empty result returns an empty list, never
            // null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                long id = query.getLong(idIndex);
                String videoId = query.getString(videoIdIndex);
                String path = query.getString(pathIndex);
                String webpPath = query.getString(webpPathIndex);
                int width = query.getInt(widthIndex);
                int height = query.getInt(heightIndex);
                // Persons and author are stored as strings and rebuilt by the shared converters; a
                // converter exception leaves the loop and the cursor still closes.
                List<Person> persons = this.dao.__personsTypeConverter.stringToList(query.getString(personsIndex));
                Author author = this.dao.__authorTypeConverter.stringToObj(query.getString(authorIndex));
                Gif gif = new Gif(id, videoId, path, webpPath, width, height, persons, author);
                arrayList.add(gif);
            }
            return arrayList;
        } finally {
            query.close();
        }
    }

    @Override
    public void finalize() {
        this.statement.release();
    }
}
