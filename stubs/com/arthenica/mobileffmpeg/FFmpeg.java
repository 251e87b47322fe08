// Stand-in for mobile-ffmpeg's FFmpeg (native code that can't load on the JVM): runs Debian's ffmpeg/ffprobe commands.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FFmpeg {
    private static volatile Process running;
    private static volatile boolean cancelled;

    /** Runs ffmpeg with the space-separated arguments; 0 on success, 255 when cancelled, else ffmpeg's exit code. */
    public static int execute(String command) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner"));
        args.addAll(Arrays.asList(command.trim().split("\\s+")));
        cancelled = false;
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            running = p;
            Config.lastCommandOutput = read(p.getInputStream());
            int rc = p.waitFor();
            return cancelled ? 255 : rc;
        } catch (Exception e) {
            if (cancelled) return 255;
            Config.lastCommandOutput = e.toString();
            return 1;
        } finally {
            running = null;
        }
    }

    public static void cancel() {
        Process p = running;
        if (p != null) {
            cancelled = true;
            p.destroy();
        }
    }

    /** The streams of the file as ffprobe reads them, or null when ffprobe fails or takes longer than timeout ms. */
    public static MediaInformation getMediaInformation(String path, Long timeout) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,avg_frame_rate", "-of", "compact", path).redirectErrorStream(true).start();
            if (!p.waitFor(timeout, TimeUnit.MILLISECONDS)) {
                p.destroy();
                return null;
            }
            String out = read(p.getInputStream());
            return p.exitValue() == 0 ? new MediaInformation(out) : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
