/*
 * Turns byte and kilobyte counts into short human-readable sizes. getAvailableMemory reads free
 * RAM from ActivityManager, converts bytes to kilobytes and passes the result to formatSize.
 * formatBytes is a separate integer formatter.
 */
package mobile.appmanager;

import android.app.ActivityManager;
import android.content.Context;

import java.text.DecimalFormat;

public class MemoryUtils {
    /**
     * Divides by 1024 up to four times, truncating each time, and adds thousands separators. For
     * example, 1536 gives 1 KB, 999 gives 999 with no unit, and 1023 gives 1,023.
     */
    static String formatBytes(long bytes) {
        String suffix;
        if (bytes >= 1024) {
            bytes /= 1024;
            if (bytes >= 1024) {
                bytes /= 1024;
                if (bytes >= 1024) {
                    bytes /= 1024;
                    if (bytes >= 1024) {
                        bytes /= 1024;
                        suffix = " TB";
                    } else {
                        suffix = " GB";
                    }
                } else {
                    suffix = " MB";
                }
            } else {
                suffix = " KB";
            }
        } else {
            suffix = null;
        }
        StringBuilder sb = new StringBuilder(Long.toString(bytes));
        // Commas are inserted from the right every three digits, and the i > 0 bound keeps a comma
        // from leading the string.
        for (int i = sb.length() - 3; i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }

    static String getAvailableMemory(Context context) {
        String result = "";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

            if (activityManager != null) {
                activityManager.getMemoryInfo(mi);
                // availMem is in bytes, but formatSize expects kilobytes.
                long availableKb = mi.availMem / 1024;
                result = formatSize(availableKb);
            } else {
                // A missing ActivityManager, like any exception below, is reported as 0 KB.
                result = formatSize(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            result = formatSize(0);
        }
        return result;
    }

    // size is given in kilobytes
    private static String formatSize(double size) {
        // Each threshold is a strict greater-than, and at most two decimals are printed. 2,097,152
        // KB gives mb = 2 and prints 2 GB. Exactly 1,048,576 KB fails mb > 1 and prints 1024 MB.
        DecimalFormat dec = new DecimalFormat("#.##");
        double kb = size / (1024);
        double mb = size / (1024 * 1024);
        double gb = size / (1024 * 1024 * 1024);
        String result = "";
        if (gb > 1) {
            result = dec.format(gb) + " TB";
        } else if (mb > 1) {
            result = dec.format(mb) + " GB";
        } else if (kb > 1) {
            result = dec.format(kb) + " MB";
        } else {
            result = dec.format(size) + " KB";
        }
        return result;
    }
}
