package video.reface.apA.data;

import android.database.Cursor;

import f0.v.a;
import f0.w.h;
import f0.w.p.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import video.reface.apA.reface.Person;
import video.reface.apA.reface.entity.Author;

public class ListGifsCallable implements Callable<List<Gif>> {
    public final StarDao_Impl dao;
    public final h statement;

    public ListGifsCallable(StarDao_Impl dao, h statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<Gif> call() throws Exception {
        Cursor query = b.b(this.dao.__db, this.statement, false, null);
        try {
            int idIndex = a.i(query, "id");
            int videoIdIndex = a.i(query, "video_id");
            int pathIndex = a.i(query, "path");
            int webpPathIndex = a.i(query, "webp_path");
            int widthIndex = a.i(query, "width");
            int heightIndex = a.i(query, "height");
            int personsIndex = a.i(query, "persons");
            int authorIndex = a.i(query, "author");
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
        this.statement.y();
    }
}
