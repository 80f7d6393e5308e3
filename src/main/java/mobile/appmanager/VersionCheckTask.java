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

    /**
     * Weak so that a running task does not keep the context from being collected.
     */
    private final WeakReference<Context> contextRef;
    private final AppHelper.AppInfo item;
    private final String installedVersion;

    VersionCheckTask(Context context, AppHelper.AppInfo item, String installedVersion) {
        this.contextRef = new WeakReference<>(context);
        this.item = item;
        this.installedVersion = installedVersion;
    }

    private static boolean isNewerVersion(String old, String newv) {
        boolean result = false;
        boolean def = !"".equals(newv) && !newv.equals(old);
        Log.d("APP_MAN", " def " + def + " old " + old + " new " + newv);
        if (def) {
            result = true;
        } else {
            if (!"".equals(newv) && !"Varies with device".equals(newv)) {
                old = old.replace(".", "");
                newv = newv.replace(".", "");

                long oldI = Long.parseLong(old);
                long newI = Long.parseLong(newv);
                Log.d("APP_MAN", "old " + oldI + " new " + newI);
                result = newI > oldI;
            }
        }
        return result;
    }

    /**
     * Reads the whole page, then takes the text between "Current Version" and "Requires Android"
     * with the HTML stripped. Returns "" when the page says "Varies with device", and on any
     * failure, including a page without the first marker.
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
    protected String doInBackground(String... arg0) {
        // hl=en asks for the English page so that the English markers can match.
        return fetchLatestVersion("https://play.google.com/store/apps/details?id=" + arg0[0] + "&hl=en");
    }

    @Override
    protected void onPostExecute(String latestVersion) {

        // Both keys are keyed by package name. "<pkg>_ver" holds the fetched string, which may be
        // "", and "<pkg>_update" holds the comparison result. Failures while saving are only
        // logged.
        PrefsStore pf = new PrefsStore(contextRef.get());
        try {
            pf.putString(item.packageName + "_ver", latestVersion);
            pf.putBoolean(item.packageName + "_update", isNewerVersion(installedVersion, latestVersion));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
