// Stand-in for mobile-ffmpeg's StreamInformation: one stream's type and average frame rate, as ffprobe gave them.
package com.arthenica.mobileffmpeg;

public class StreamInformation {
    private String type;
    private double averageFrameRate;

    StreamInformation(String line) {
        for (String field : line.trim().split("\\|")) {
            String[] kv = field.split("=", 2);
            if (kv[0].equals("codec_type")) type = kv[1];
            if (kv[0].equals("avg_frame_rate")) {
                String[] r = kv[1].split("/");
                double den = r.length > 1 ? Double.parseDouble(r[1]) : 1;
                averageFrameRate = den == 0 ? 0 : Double.parseDouble(r[0]) / den;
            }
        }
    }

    public String getType() {
        return type;
    }

    /** Frames per second, e.g. 29.97 for "30000/1001"; 0 when ffprobe gave none. */
    public double getAverageFrameRate() {
        return averageFrameRate;
    }
}
