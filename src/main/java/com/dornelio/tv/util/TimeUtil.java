package com.dornelio.tv.util;

import com.dornelio.tv.fragment.BottomFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats and time-shift arithmetic for the bottom bar and the look-back list. Times are
 * epoch milliseconds in local time; offsets are seconds back from now.
 */
public class TimeUtil {
    /**
     * The time-shift bar covers the last hour, in seconds.
     */
    private static final int TIME_SHIFT_RANGE = 3600;

    private TimeUtil() {
    }

    /**
     * "HH:mm", for example 20:05.
     */
    public static String formatTime(long timeMs) {
        // A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
        // The output follows the default locale and time zone at the moment of the call.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * "MM-dd " with a trailing space, so it can be put straight before formatTime.
     */
    public static String formatDate(long timeMs) {
        return new SimpleDateFormat("MM-dd ", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * Minutes and seconds without zero padding: 0 gives "0:0", 3,661,000 gives "61:1".
     */
    public static String formatDuration(long durationMs) {
        long totalSeconds = durationMs / 1000;
        return (totalSeconds / 60) + ":" + (totalSeconds % 60);
    }

    public static int getTimeShiftRange() {
        return TIME_SHIFT_RANGE;
    }

    /**
     * Milliseconds to add to "now" to get the time being played: minus the bottom bar's offset.
     */
    public static long getTimeOffset() {
        // Widened to long before multiplying, so the seconds-to-milliseconds product cannot
        // overflow int. An offset of 600 gives -600,000.
        return -(long) BottomFragment.getInstance().getTimeShiftOffset() * 1000;
    }

    /**
     * Seconds back from now to the given start time, the offset that plays from there.
     */
    public static int toTimeShiftOffset(long startTimeMs) {
        // Truncates toward zero. A start 90.9 s ago gives 90, and a start in the future gives a
        // negative offset.
        return (int) ((System.currentTimeMillis() - startTimeMs) / 1000);
    }
}
