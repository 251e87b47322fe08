// Stand-in for mobile-ffmpeg's Config: keeps the output of the last ffmpeg command that FFmpeg ran.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile String lastCommandOutput;

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }
}
