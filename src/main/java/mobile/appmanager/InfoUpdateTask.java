/*
 * Fetches an app's store page in the background, extracts the current version text, and on the UI
 * thread shows it as a row in InfoActivity. doInBackground records packageName, which
 * onPostExecute later reads to build preference keys. A WeakReference lets the activity be
 * collected while the request runs, and results for a collected activity are dropped.
 */
package mobile.appmanager;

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

public class InfoUpdateTask extends AsyncTask<String, Void, String> {
    private final WeakReference<InfoActivity> activityRef;
    /**
     * Set from params[0] in doInBackground and empty until then.
     */
    String packageName = "";

    InfoUpdateTask(InfoActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Reads the whole response, takes the text between the Current Version and Requires Android
     * markers, strips the HTML and trims it. An empty string is returned when the page contains
     * Varies with device, when a marker is missing (details[1] is then out of bounds), or on any
     * I/O error.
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
            // page could not be read or parsed; report no version
        }

        return recentVersion;
    }

    @Override
    protected String doInBackground(String... params) {
        String res = "";
        try {
            packageName = params[0];
            // hl=en asks for the English page, which matches the English markers the parser splits
            // on.
            res = fetchLatestVersion("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(String latestVersion) {
        Log.d("URL", latestVersion);
        // An empty result means no version was found, so nothing is stored or shown.
        if (!"".equals(latestVersion) && activityRef.get() != null) {
            PrefsStore prefs = new PrefsStore(activityRef.get());
            // For a package p, this clears the cached p_ver entry and sets p_update to false
            // before the row is added.
            prefs.remove(packageName + "_ver");
            prefs.putBoolean(packageName + "_update", false);

            if (GeneralUtils.isDebugMode())
                Log.d("APP_MAN", packageName + " " + latestVersion);
            activityRef.get().addItem(activityRef.get().getString(R.string.update), latestVersion);
            // The adapter may still be null, in which case the row is added without a refresh.
            if (activityRef.get().adapter != null) {
                activityRef.get().adapter.notifyDataSetChanged();
            }
        }
    }
}
