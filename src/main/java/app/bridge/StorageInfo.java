package app.bridge;

import android.content.Context;

import app.model.JsonModel;

import org.json.JSONException;

import java.io.File;

/**
 * The app's cache folder and its free space, told to the controller page once ready.
 */
public class StorageInfo extends JsonModel {
    public StorageInfo(Context context) {
        File cache = context.getCacheDir();
        try {
            json.put("cacheDir", cache.getPath());
            json.put("freeBytes", cache.getUsableSpace());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
