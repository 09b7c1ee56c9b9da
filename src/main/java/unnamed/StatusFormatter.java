/*
 * Sizes in bytes as short text: 512 B, 1.5 KB, 120.0 MB.
 */
package unnamed;

import java.util.Locale;

public final class StatusFormatter {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(Locale.US, "%.1f %cB", bytes / (double) (1L << unit * 10), "KMGTPE".charAt(unit - 1));
    }
}
