/*
 * Fetches the latest store version of one app in the background and records it in PrefsStore,
 * along with an update flag. The constructor captures the item and the installed version, and
 * doInBackground takes the package name as params[0]. onPostExecute writes p_ver and p_update,
 * where p is the item's packageName. The context is held weakly so that a pending request does not
 * keep it alive.
 */
package mobile.appmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import helpers.PrefsStore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class VersionCheckTask extends AsyncTask<String, Void, String> {

    private final WeakReference<Context> contextRef;
    private final AppHelper.AppInfo item;
    private final String installedVersion;

    VersionCheckTask(Context context, AppHelper.AppInfo item, String installedVersion) {
        this.contextRef = new WeakReference<>(context);
        this.item = item;
        this.installedVersion = installedVersion;
    }

    /**
     * Any non-empty newVersion that differs from oldVersion returns true. Otherwise, if newVersion
     * is non-empty and not Varies with device, dots are removed and both strings are compared as
     * longs: 1.2.3 against 1.2.3 gives 123 and 123, so false. Text that does not parse throws
     * NumberFormatException to the caller.
     */
    private static boolean isNewerVersion(String oldVersion, String newVersion) {
        boolean result = false;
        boolean differs = !"".equals(newVersion) && !newVersion.equals(oldVersion);
        Log.d("APP_MAN", " differs " + differs + " old " + oldVersion + " new " + newVersion);
        if (differs) {
            result = true;
        } else {
            if (!"".equals(newVersion) && !"Varies with device".equals(newVersion)) {
                oldVersion = oldVersion.replace(".", "");
                newVersion = newVersion.replace(".", "");

                long oldNumber = Long.parseLong(oldVersion);
                long newNumber = Long.parseLong(newVersion);
                Log.d("APP_MAN", "old " + oldNumber + " new " + newNumber);
                result = newNumber > oldNumber;
            }
        }
        return result;
    }

    /**
     * Same parsing as in InfoUpdateTask: the text between Current Version and Requires Android,
     * with HTML stripped and trimmed. Varies with device, a missing marker or any error gives an
     * empty string.
     */
    private static String fetchLatestVersion(String strUrl) {
        String recentVersion = "";
        StringBuilder builder = new StringBuilder();
        InputStream in;
        try {
            URL url = new URL(strUrl);
            URLConnection con = url.openConnection();
            in = con.getInputStream();
            Reader r = new InputStreamReader(in, "UTF-8");
            int ch;
            while ((ch = r.read()) >= 0) {
                builder.append((char) ch);
            }
            r.close();

            if (!builder.toString().contains("Varies with device")) {
                String[] details = builder.toString().split("Current Version");
                details = details[1].split("Requires Android");
                recentVersion = Html.fromHtml(details[0]).toString().trim();
                Log.d("APP_MAN", recentVersion);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recentVersion;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the package name, and hl=en requests the English page that the markers
        // assume.
        return fetchLatestVersion("https://play.google.com/store/apps/details?id=" + params[0] + "&hl=en");
    }

    @Override
    protected void onPostExecute(String latestVersion) {

        // p_ver is written before p_update, so if isNewerVersion throws, the fetched version stays
        // stored while the flag is left unchanged.
        PrefsStore prefs = new PrefsStore(contextRef.get());
        try {
            prefs.putString(item.packageName + "_ver", latestVersion);
            prefs.putBoolean(item.packageName + "_update", isNewerVersion(installedVersion, latestVersion));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
