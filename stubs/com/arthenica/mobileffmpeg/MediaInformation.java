// Stand-in for mobile-ffmpeg's MediaInformation: the streams that ffprobe listed for a file.
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {
    private final List<StreamInformation> streams = new ArrayList<>();

    /** Reads ffprobe's compact lines, one a stream: "stream|codec_type=video|avg_frame_rate=30000/1001". */
    MediaInformation(String ffprobeOutput) {
        for (String line : ffprobeOutput.split("\n")) {
            if (line.startsWith("stream|")) streams.add(new StreamInformation(line));
        }
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
