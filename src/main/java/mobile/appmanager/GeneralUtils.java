/*
 * Static helpers shared by the app's screens: short toasts and a one-button alert dialog,
 * StrictMode relaxation, timestamped names, extension and MIME lookup, a connectivity check, and
 * plain file rename and text writes. The methods hold no shared state, and no method needs another
 * to be called first. getMimeType falls back on getFileExtension, and writeTextToFile delegates to
 * writeText. Most helpers return false, null or a fallback string on failure instead of throwing.
 */
package mobile.appmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds and shows a dialog whose only button, OK, dismisses it. It must be called on the UI
     * thread.
     */
    static void showAlertDialog(final Context context, String title, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        // Button colours are set in onShow because AlertDialog.getButton only has buttons to
        // return once the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        context.getResources().getColor(R.color.colorAccent));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                        context.getResources().getColor(R.color.colorPrimaryDark));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        context.getResources().getColor(R.color.colorPrimaryDark));

            }
        });
        dialog.show();
    }

    /**
     * StrictMode thread policies are per thread, so this permits every check, such as disk and
     * network access, only for the calling thread.
     */
    static void disableThreadPolicy() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Inserts the current local time between prefix and suffix using the pattern
     * -dd_MM_yy-hh_mm_ss. hh is a 12-hour clock with no AM/PM marker, so 14:05:09 is written
     * 02_05_09. If formatting throws, prefix and suffix are joined directly.
     */
    public static String buildTimestampedName(String prefix, String suffix) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("-dd_MM_yy-hh_mm_ss", Locale.ENGLISH);
            String date = sdf.format(new Date());
            return prefix + date + suffix;
        } catch (Exception ex) {
            return prefix + suffix;
        }
    }

    /**
     * Returns the text from the last dot onward, dot included, so a.tar.gz gives .gz. A name with
     * no dot gives a lone dot rather than an empty string.
     */
    public static String getFileExtension(String fileName) {
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex == -1) {
            return ".";
        } else {
            return fileName.substring(lastIndex);
        }
    }

    /**
     * Tries the platform's URL extension parser first. When that yields nothing, it uses the
     * last-dot extension with its dots removed, so a name with no dot looks up an empty extension.
     * Returns null when MimeTypeMap knows no type.
     */
    static String getMimeType(final String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || "".equals(extension)) {
            extension = getFileExtension(url).replace(".", "");
        }

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Replaces the process-wide VM policy with one that enables no checks.
     */
    public static void disableVmPolicy() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * connected. Any exception, such as a SecurityException for a missing permission, yields
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean result = false;
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                result = activeNetwork != null && activeNetwork.isConnected();
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false without trying when the source path does not exist. Otherwise it returns the
     * result of File.renameTo, which reports failure as false rather than throwing.
     */
    public static boolean renameFile(String oldFile, String newFile) {
        File oldf = new File(oldFile);
        File newf = new File(newFile);
        if (oldf.exists())
            return oldf.renameTo(newf);
        else
            return false;
    }

    /**
     * Overwrites the file. Call writeText with append set to true to add to it instead.
     */
    static boolean writeTextToFile(File file, String text) {
        return writeText(file, text, false);
    }

    static boolean writeText(File file, String text, boolean append) {
        try {
            String path = file.getAbsolutePath();
            // A newline is always added after text, and try-with-resources closes the writer
            // before true is returned. An IOException on open, write or close gives false.
            try (FileWriter fout = new FileWriter(path, append)) {
                fout.write(text + "\n");
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
