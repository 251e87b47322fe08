// Stand-in for AndroidVideoCache's proxy: downloads an asked-for url into a cache dir, then hands out the local file's uri.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File dir;
    private final Set<String> loading = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "video-cache");
        t.setDaemon(true);
        return t;
    });

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
    }

    public boolean isCached(String url) {
        return file(url).exists();
    }

    public String getProxyUrl(String url) {
        File file = file(url);
        if (file.exists()) return Uri.fromFile(file).toString();
        // When the file is not cached yet, this stub returns the original url and fills the cache
        // with a background download; the library instead hands back a local proxy url that
        // streams and caches at once.
        if (loading.add(url)) executor.execute(() -> download(url, file));
        return url;
    }

    private void download(String url, File file) {
        File tmp = new File(dir, file.getName() + ".download");
        try (InputStream in = new URL(url).openStream()) {
            dir.mkdirs();
            Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            tmp.renameTo(file);
        } catch (Exception e) {
            tmp.delete();
        } finally {
            loading.remove(url);
        }
    }

    private File file(String url) {
        try {
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            return new File(dir, ext.isEmpty() ? md5 : md5 + "." + ext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
