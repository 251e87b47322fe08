package app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    /**
     * Copies the asset folder + name that the app bundles (the APK's assets/, read through the class loader) into
     * directory/name. Returns false, leaving the directory as it is, when the app bundles no such asset.
     */
    public static boolean copyAsset(String directory, String folder, String name) throws IOException {
        InputStream in = FileUtils.class.getClassLoader().getResourceAsStream("assets/" + folder + name);
        if (in == null) {
            return false;
        }
        new File(directory).mkdirs();
        try (InputStream from = in; OutputStream to = new FileOutputStream(new File(directory, name))) {
            copy(from, to);
        }
        return true;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
