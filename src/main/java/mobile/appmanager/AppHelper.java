/*
 * Static helpers over the Android PackageManager and Intents: they read package data for installed
 * apps and APK files into AppInfo rows, sort packages into system, sideloaded, launchable or
 * TV-launcher apps, and start activities that launch an app or open store pages, URLs, app
 * settings or the uninstall screen. The list and find methods share one filter rule (non-system
 * with a version name, or every package when system apps are included) and fill AppInfo through
 * loadLabel, loadIcon and getFileSizeText, which turns the APK file length into text via
 * formatSize. Most methods catch their own exceptions, print them and return a fallback (null, "",
 * false or a shorter list) instead of throwing.
 */
package mobile.appmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class AppHelper
{
    /**
     * Request code that uninstallApp passes to startActivityForResult; because EXTRA_RETURN_RESULT
     * is set, the uninstall outcome returns to the activity's result callback under this code, so
     * a handler there can match on it.
     */
    public static int uninstallRequestCode = 1332;
    /**
     * Copies the APK of an installed package, located through its publicSourceDir, to outputPath,
     * replacing any file there. Failures such as an unknown package or an unwritable path are only
     * printed, so the caller gets no signal and must check the output file itself.
     */
    public static void copyInstalledApk(Activity activity, String packageName, String outputPath)
    {
        try
        {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            copyFile(new File(pInfo.applicationInfo.publicSourceDir ), new File(outputPath));
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the bytes in 1024-byte chunks until read reports end of stream (-1).
     * Try-with-resources closes both streams even when a read or write throws, and the IOException
     * reaches the caller; an existing destination is truncated before writing.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }


    /**
     * Scales a byte count by whole divisions of 1024, stepping to KB, MB, GB and TB while the
     * value is still at least 1024, then groups digits with commas. Division truncates, so
     * 1,000,000 bytes gives 976 and "976 KB", while 1,500,000 gives 1464, then 1, so "1 MB". Below
     * 1024 no suffix is added: 1023 gives "1,023" and 0 gives "0".
     */
    private static String formatSize(long size) {
        String suffix = null;


        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = " GB";
                    size /= 1024;
                    if (size >= 1024) {
                        suffix = " TB";
                        size /= 1024;
                    }
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits counted from the right; moving leftward keeps the
        // remaining offsets valid because each insert only shifts characters to its right. After
        // scaling, the value has four digits or fewer unless it reached TB, so commas appear only
        // for 1000 to 1023 or very large TB values.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Row data for one package. Each reader fills only some fields, and the rest keep their
     * defaults: "" for text, 0 for versionCode, null for icon and lastUpdated.
     */
    static class AppInfo {
        String label = "";
        String packageName = "";
        String installerName = "";
        Date lastUpdated;
        public Drawable icon;
        public String sizeText = "";
        public String versionName = "";
        public int versionCode = 0;
    }

    /**
     * Parses the APK file at location without installing it and returns its label, package name,
     * version and time, or null when the file cannot be parsed or an exception occurs. Icon and
     * sizeText are left at their defaults.
     */
    public static AppInfo readArchiveInfo (Context context, String location)
    {
        try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(location,0);
            if (packageInfo!= null){
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Points both source paths at the archive so getApplicationLabel can load the
                // label from that file's own resources.
                applicationInfo.sourceDir = location;
                applicationInfo.publicSourceDir = location;

                AppInfo app = new AppInfo();

                app.label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                app.packageName = packageInfo.packageName;
                app.versionCode = packageInfo.versionCode;
                app.versionName = packageInfo.versionName;
                app.lastUpdated = new Date(packageInfo.lastUpdateTime);
                return app;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null packageName queries the calling app itself. The result is whatever
     * getInstallerPackageName returns, which can be null for an app with no recorded installer;
     * the "" default survives only when the lookup throws, for example for an unknown package.
     */
    public static String getInstallerName (Context context, String packageName)
    {
        if (packageName == null) packageName = context.getPackageName();
        String installerName = "";
        try {
            installerName = context.getPackageManager().getInstallerPackageName(packageName);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return installerName;
    }
    /**
     * Returns the label of an installed package, or "" when the package is unknown or loading
     * fails.
     */
    public static String getAppLabel(Context context, String packageName)
    {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            if (pInfo!= null)
            {
              return   pInfo.applicationInfo.loadLabel(pm).toString();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same path setup as readArchiveInfo, but returns only the label of the APK at location, or ""
     * when it cannot be parsed.
     */
    public static String getArchiveLabel(Context context, String location)
    {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(location,0);
            if (packageInfo!= null){
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                applicationInfo.sourceDir = location;
                applicationInfo.publicSourceDir = location;
                return pm.getApplicationLabel(applicationInfo).toString();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds an AppInfo for each installed package that passes the filter below; each entry loads
     * a label, an icon and the APK size, so the cost grows with the number of packages. Each
     * package has its own try, so a failing entry is just left out of the result.
     */
    public static ArrayList<AppInfo> listApps(boolean includeSystem, Context context)
    {
        ArrayList<AppInfo> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            try
            {
                PackageInfo p = packages.get(i);
                // Keeps non-system packages that have a version name; with includeSystem every
                // package passes, including those without a version name.
                if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && p.versionName!=null) || includeSystem)
                {
                    AppInfo app = new AppInfo();
                    app.label =  p.applicationInfo.loadLabel(pm).toString();
                    app.packageName = p.packageName;
                    app.sizeText = getFileSizeText(p.applicationInfo.sourceDir);
                    app.versionName = p.versionName;
                    app.versionCode = p.versionCode;
                    app.icon = p.applicationInfo.loadIcon(pm);

                    app.lastUpdated = new Date(p.lastUpdateTime);

                    appList.add(app);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return  appList;
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    public static PackageInfo getPackageInfoOrNull(Context context, String packageName)
    {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File.length returns 0 for a missing or unreadable path, so such an app shows "0" rather than
     * failing.
     */
    private static String getFileSizeText(String location)
    {
        File file = new File(location);
        return formatSize(file.length());
    }


    /**
     * Same row building as listApps, but keeps only packages with FLAG_SYSTEM set, and a version
     * name is not required.
     */
    public static ArrayList<AppInfo> listSystemApps(Context context)
    {
        ArrayList<AppInfo> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            try
            {
                PackageInfo p = packages.get(i);
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 )
                {
                    AppInfo app = new AppInfo();
                    app.label =  p.applicationInfo.loadLabel(pm).toString();
                    app.packageName = p.packageName;
                    app.sizeText = getFileSizeText(p.applicationInfo.sourceDir);
                    app.versionName = p.versionName;
                    app.versionCode = p.versionCode;
                    app.icon = p.applicationInfo.loadIcon(pm);

                    app.lastUpdated = new Date(p.lastUpdateTime);

                    appList.add(app);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return  appList;
    }

    /***
     * This returns list of apps that are not system apps and have no installer package
     * @param context
     * @return
     */
    public static ArrayList<AppInfo> listSideloadedApps(Context context)
    {
        ArrayList<AppInfo> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            try
            {
                PackageInfo p = packages.get(i);
                // Apart from the installer test, packages without a version name are also skipped,
                // as in listApps.
                if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && p.versionName!=null))
                {

                   String installer =  pm.getInstallerPackageName(p.packageName);
                   if (installer == null) {
                       AppInfo app = new AppInfo();
                       app.label = p.applicationInfo.loadLabel(pm).toString();
                       app.packageName = p.packageName;
                       app.sizeText = getFileSizeText(p.applicationInfo.sourceDir);
                       app.versionName = p.versionName;
                       app.versionCode = p.versionCode;
                       app.icon = p.applicationInfo.loadIcon(pm);

                       app.lastUpdated = new Date(p.lastUpdateTime);

                       appList.add(app);
                   }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return  appList;
    }

    /**
     * True only when the package has a launch intent and at least one activity resolves it under
     * MATCH_DEFAULT_ONLY.
     */
    public static boolean hasLauncherIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        final List<ResolveInfo> list = pm.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size()>0;
    }

    /**
     * An unknown package throws and yields false; a package whose versionName is null also counts
     * as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo p = pm.getPackageInfo(packageName, 0);
            return p.versionName != null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Packages without a launcher activity return false before any flag is read, so they are never
     * reported as system apps here. Otherwise a package counts as system when FLAG_SYSTEM is set
     * or it has no version name; lookup failures give false.
     */
    public static boolean isSystemApp(Activity activity, String packageName)
    {
        if (!hasLauncherIntent(activity,packageName))
            return false;
        try {

            PackageManager pm = activity.getPackageManager();
            ApplicationInfo aInfo = pm.getApplicationInfo(packageName, 0);
            PackageInfo p = pm.getPackageInfo(packageName, 0);
             return p.versionName == null || (aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Opens the store page for packageName, or for this app when it is null or empty. The market:
     * URI is tried first, and only an ActivityNotFoundException falls through to the web URL;
     * other exceptions from the first start are not caught here. Returns false only when the web
     * attempt also fails.
     */
    public static boolean openPlayStore(Context context, String packageName) {
        Uri uri;
        if (packageName==null || "".equals(packageName))
            packageName = context.getPackageName();
        try {
            uri = Uri.parse("market://details?id=" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException anfe) {
            try {
                uri = Uri.parse("http://play.google.com/store/apps/details?id="
                        + packageName);
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        uri));
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts the app when it has a launch intent. When it has none, or starting it throws, the
     * method returns the result of openPlayStore for the same package.
     */
    public static boolean launchOrOpenStore(Context context, String packageName)
    {
        try
        {
           Intent intent =  context.getPackageManager().getLaunchIntentForPackage(packageName);
           if (intent!=null) {
               context.startActivity(intent);
               return true;
           }
           else {
               return openPlayStore(context,packageName);
           }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return openPlayStore(context,packageName);
    }

    /**
     * Returns false when starting the view activity throws, for example when no installed app can
     * handle the URI.
     */
    public static boolean openUrl(String url,  Context context)
    {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  false;
    }

    /**
     * Returns false when the package has no launch intent or the start throws; no exception
     * reaches the caller.
     */
    public static boolean launchApp(Context context, String packageName)
    {
        try
        {
            Intent intent =  context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent!=null)
            {
                context.startActivity(intent);
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();}
        return false;
    }

    /**
     * Returns the first installed package, in getInstalledPackages order, whose package name
     * contains query ignoring case, or else whose applicationInfo.name does; returns null when
     * nothing matches. There is no per-package try, so an exception ends the search and reaches
     * the caller, and lastUpdated stays null.
     */
    public static AppInfo findApp(boolean includeSystem, Context context, String query)
    {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && p.versionName != null) || includeSystem) {
                if (p.packageName.toLowerCase().contains(query.toLowerCase()))
                {
                    AppInfo app = new AppInfo();
                    app.label =  p.applicationInfo.loadLabel(pm).toString();
                    app.packageName = p.packageName;
                    app.sizeText = getFileSizeText(p.applicationInfo.sourceDir);
                    app.versionName = p.versionName;
                    app.versionCode = p.versionCode;
                    app.icon = p.applicationInfo.loadIcon(pm);
                    return app;
                }
                else if (p.applicationInfo.name != null && p.applicationInfo.name.toLowerCase().contains(query.toLowerCase()))
                {
                    AppInfo app = new AppInfo();
                    app.label =  p.applicationInfo.loadLabel(pm).toString();
                    app.packageName = p.packageName;
                    app.sizeText = getFileSizeText(p.applicationInfo.sourceDir);
                    app.versionName = p.versionName;
                    app.versionCode = p.versionCode;
                    app.icon = p.applicationInfo.loadIcon(pm);
                    return app;
                }
            }
        }
        return  null;
    }

    /**
     * Launches the first package that matches query, using the same filter and match order as
     * findApp; it returns after the first match even if launchApp reports failure. Only when
     * nothing matches does it open a store search in the browser. Exceptions are caught per
     * package, so the scan goes on past a failing entry.
     */
    public static void searchAndLaunch(boolean includeSystem, Context context, String query)
    {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            try
            {
                PackageInfo p = packages.get(i);
                if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && p.versionName != null) || includeSystem) {

                    String packageName = p.packageName.toLowerCase(Locale.getDefault());
                    // A missing Application class name becomes "", so the contains test below
                    // fails for it unless the query is empty.
                    String label = p.applicationInfo.name == null ? "" : p.applicationInfo.name.toLowerCase(Locale.getDefault());
                    if (packageName.contains(query.toLowerCase())) {
                        Log.d("APPHELPER", " Found package " + packageName + " name " + label);
                        launchApp(context, p.packageName);
                        return;
                    } else if (label.contains(query.toLowerCase())) {
                        Log.d("APPHELPER", " Found package " + packageName + " name " + label);
                        launchApp(context, p.packageName);
                        return;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchPlayStore(context, query);
    }

    /**
     * Uri.encode escapes the query, so spaces and symbols such as & cannot break the URL
     * parameters.
     */
    public static void searchPlayStore(Context context, String query)
    {
        openUrl("https://play.google.com/store/search?c=apps&q="+Uri.encode(query), context);
    }

    /**
     * Opens the system details screen for packageName. Returns false when activity is null or the
     * start throws, and true once the intent has been handed off.
     */
    public static boolean openAppSettings(final Activity activity, final String packageName)
    {
        if (activity == null)
        {
            return false;
        }

         try {
            final Intent i = new Intent();
            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);

             i.setData(Uri.parse("package:" + packageName));
             i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
             i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
             activity.startActivityForResult(i,1);
            return true;
        }
        catch (Exception  e)
        {
            e.printStackTrace();
        }
        return false;

    }



    /**
     * Reads the package's compiled manifest through its own AssetManager and walks every parser
     * event, appending the first attribute value of each element to one string. The package counts
     * as a TV launcher app when that string contains the leanback launcher category name. Only
     * attribute 0 of each element is examined, and an unknown package or a parse error gives
     * false.
     */
    public static boolean isLeanbackApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(pm
                    .getApplicationInfo(packageName, 0));
            AssetManager assets = res.getAssets();
            XmlResourceParser parser = assets
                    .openXmlResourceParser("AndroidManifest.xml");
            // Moves off the start-of-document event so the loop begins at the first element.
            parser.next();

            int eventType = parser.getEventType();
            String attributeValues = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getAttributeCount() > 0)
                    attributeValues = attributeValues + parser.getAttributeValue(0);
                parser.next();
                eventType = parser.getEventType();
            }
            parser.close();

            if (attributeValues.contains("android.intent.category.LEANBACK_LAUNCHER")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * False when the uninstall screen could not be started.
     */
    public static boolean uninstallApp(Activity activity, String packageName)
    {
        try {
            // EXTRA_RETURN_RESULT asks the uninstaller to report success or failure through
            // onActivityResult under uninstallRequestCode.
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + packageName));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            activity.startActivityForResult(intent, uninstallRequestCode);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

}
