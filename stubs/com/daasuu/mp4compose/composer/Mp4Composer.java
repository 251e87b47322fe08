// Stand-in for Mp4Composer-android (native codecs that can't run on the JVM): fits the video into a new size with ffmpeg.
package com.daasuu.mp4compose.composer;

import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);
        void onCompleted();
        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width, height;
    private Listener listener;
    private ExecutorService executor;
    private volatile Process process;
    private volatile boolean cancelled;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** On its own thread, scales the video to fit width x height keeping its ratio and pads the rest black. */
    public Mp4Composer start() {
        // onProgress is never called, where Mp4Composer reports progress as it encodes.
        executor().execute(() -> {
            String fit = "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease,pad=" + width + ":"
                    + height + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
            try {
                process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-i", srcPath, "-vf", fit,
                        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "copy", "-f", "mp4", destPath)
                        .redirectErrorStream(true).start();
                if (cancelled) process.destroy();
                Scanner out = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
                String log = out.hasNext() ? out.next() : "";
                int rc = process.waitFor();
                if (cancelled || listener == null) return;
                if (rc == 0) listener.onCompleted();
                else listener.onFailed(new Exception("ffmpeg exit " + rc + ": " + log));
            } catch (Exception e) {
                if (!cancelled && listener != null) listener.onFailed(e);
            }
        });
        return this;
    }

    /** Stops the work; the listener hears nothing more. */
    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) p.destroy();
        executor().shutdownNow();
    }

    private synchronized ExecutorService executor() {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        return executor;
    }
}
