/*
 * Stand-in for com.elinkway.play.PlaybackStrategy of the spider plug-in the app loads from
 * dex/spider.jar, because that plug-in is not served. It picks the decoder from the URL alone.
 */
package com.elinkway.play;

import java.util.Locale;

public class PlaybackStrategy {
    public static final int DECODER_HARDWARE = 0;
    public static final int DECODER_SOFTWARE = 1;

    private PlaybackStrategy() {
    }

    /**
     * 1 (software) for rtmp, rtsp and udp URLs and for URLs whose path ends in .flv; else 0
     * (hardware).
     */
    public static int decoderType(String url) {
        if (url == null) {
            return DECODER_HARDWARE;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        if (lower.startsWith("rtmp:") || lower.startsWith("rtsp:") || lower.startsWith("udp:")) {
            return DECODER_SOFTWARE;
        }
        String path = lower;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        if (path.endsWith(".flv")) {
            return DECODER_SOFTWARE;
        }
        return DECODER_HARDWARE;
    }
}
