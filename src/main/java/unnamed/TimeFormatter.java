/*
 * Turns a millisecond count into clock text. format adds an hours field once the time reaches one
 * hour, while formatTime never splits out hours.
 */
package unnamed;

import java.util.Locale;

/**
 * Formats milliseconds as "mm:ss" (or "h:mm:ss" from one hour on, in format).
 */
public class TimeFormatter {

    public static String format(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Example: 3725000 ms is 3725 s, which gives 1 h, 2 min and 5 s, shown as 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        // Example: 3725000 ms gives 62:05 here, because minutes are not folded into hours.
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
