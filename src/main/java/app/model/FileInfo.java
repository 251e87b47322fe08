/*
 * Fills file, path and lastUpdateTime from JSON via JsonModel, each only when its key exists, or
 * takes file and path directly.
 */
package app.model;

public class FileInfo extends JsonModel {
    public String file;
    public String path;
    public String fileKey = "file";
    public String pathKey = "path";
    public String lastUpdateKey = "lastUpdateTime";
    public String lastUpdateTime;
    public String extraData;

    public FileInfo(String param) {
        super(param);

        if (ContainsKey("file"))
            file = GetString(fileKey);

        if (ContainsKey(pathKey))
            path = GetString(pathKey);

        if (ContainsKey(lastUpdateKey))
            lastUpdateTime = GetString(lastUpdateKey);
    }

    /**
     * Implicitly calls JsonModel's no-argument constructor, so json starts as an empty object.
     */
    public FileInfo(String file, String path) {
        this.file = file;
        this.path = path;
    }
}
