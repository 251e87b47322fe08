/*
 * Downloads one file per DownloadTask over HttpURLConnection, using the connect and read timeouts
 * in Options. The outcome is reported by sending a Message to the handler. Downloader holds the
 * target directory and handler and hands out default Options, while DownloadTask receives all of
 * them as constructor arguments and does the transfer when run.
 */
package app.download;

import android.os.Handler;

import app.model.FileInfo;
import app.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP into a directory on its own thread. The handler gets DONE with the saved File, or FAILED
 * with the reason.
 */
public class Downloader {
    /**
     * These are the Message.what values; MobileController.downloaded checks only for DONE and
     * treats anything else as failure.
     */
    public static final int DONE = 1;
    public static final int FAILED = 2;

    public final String directory;
    public final Handler handler;
    public Thread thread;

    public Downloader(String directory, Handler handler) {
        this.directory = directory;
        this.handler = handler;
    }

    public Options options() {
        return new Options();
    }

    public static class Options {
        /**
         * Both timeouts are in milliseconds, 15 seconds each, for connecting and for each wait on
         * a read.
         */
        public int connectTimeoutMs = 15000;
        public int readTimeoutMs = 15000;
    }

    /**
     * Saves the URL fileInfo.file as directory/fileInfo.path/(the URL's last name), through a temporary file so that
     * a failed download leaves an older copy as it was.
     */
    public static class DownloadTask implements Runnable {
        public final FileInfo fileInfo;
        public final String directory;
        public final Handler handler;
        public final Options options;

        public DownloadTask(FileInfo fileInfo, String directory, Handler handler, Options options) {
            this.fileInfo = fileInfo;
            this.directory = directory;
            this.handler = handler;
            this.options = options;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(fileInfo.file);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(options.connectTimeoutMs);
                connection.setReadTimeout(options.readTimeoutMs);
                try {
                    // Any final status other than 200 is a failure and ends in a FAILED message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    // A null path puts the file directly in directory. The result of mkdirs is
                    // ignored, so a folder that can't be made shows up as an error when the part
                    // file is opened.
                    File dir = new File(directory, fileInfo.path == null ? "" : fileInfo.path);
                    dir.mkdirs();
                    File file = new File(dir, new File(url.getPath()).getName());
                    File part = new File(dir, file.getName() + ".part");
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        FileUtils.copy(in, out);
                    }
                    // The rename is the last step, so the named file only ever receives a fully
                    // copied download.
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    handler.obtainMessage(DONE, file).sendToTarget();
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Every exception, including a malformed URL and I/O errors, becomes FAILED with
                // e.toString() as obj, and MobileController puts that text in the abort reason.
                handler.obtainMessage(FAILED, e.toString()).sendToTarget();
            }
        }
    }
}
