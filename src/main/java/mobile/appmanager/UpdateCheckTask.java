/*
 * Runs in the background to pick which apps need a store version lookup, then asks the main screen
 * to reload. An app is picked when its installer is non-null and does not contain a fixed
 * substring, its last update was at least a day ago, and no "<package>_ver" value is stored for
 * it. For each picked app a VersionCheckTask runs inline on this worker thread. onPostExecute then
 * casts the context to MainActivity and calls reloadApps, so the context passed in must be that
 * activity.
 */
package mobile.appmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import helpers.PrefsStore;
import mobile.appmanager.AppHelper.AppInfo;

public  class UpdateCheckTask extends AsyncTask<ArrayList<AppInfo>,Void,String>
{
    /**
     * Weak references, so this task does not by itself keep the context or the store from being
     * collected.
     */
    private final WeakReference<PrefsStore> prefsRef;
    private final WeakReference<Context> contextRef;

    UpdateCheckTask(final Context appContext, final PrefsStore prefs, final AppInfo appInfo, final String versionText)
    {
        this.contextRef = new WeakReference<>(appContext);
        this.prefsRef = new WeakReference<>(prefs);
    }

    @Override
    protected String doInBackground(ArrayList<AppInfo>... params)
    {
       final ArrayList<AppInfo> allApps = params[0];
       PackageManager pm = this.contextRef.get().getPackageManager();
        if (allApps != null)
        {
            try {

                for (AppInfo app: allApps)
                {
                    try {
                        String installer =pm.getInstallerPackageName(app.packageName);
                        if (installer!= null && !installer.contains("huawei")) {
                            String packageName = app.packageName;
                            String verText = app.versionName;

                            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
                            Date now = new Date();
                            Date appdate = new Date(pinfo.lastUpdateTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(appdate);
                            cal.add(Calendar.DAY_OF_YEAR, 1);// just one day for play updates
                            // The calendar holds last update plus one day. Updated at 10:00
                            // yesterday with now at 11:00 today gives 10:00 today, which is not
                            // after now, so the app is checked; at 09:00 today it would be
                            // skipped.
                            if (!cal.getTime().after(now) && "".equals(prefsRef.get().getString(packageName + "_ver", "")))
                                // Checked on this thread, so the versions are stored before
                                // onPostExecute reloads the list.
                                new VersionCheckTask(contextRef.get(), app, verText).executeOnExecutor(Runnable::run, packageName);
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }



        return "";
    }

    @Override
    protected void onPostExecute(String s)
    {
        ((MainActivity)this.contextRef.get()).reloadApps();
    }
}
