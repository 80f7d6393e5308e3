/*
 * Test helpers that set up the Robolectric phone. install registers a PackageInfo with the shadow
 * package manager, backs it with a small temp file as its APK, and optionally records an
 * installer. addLauncherActivity gives a package a MAIN/LAUNCHER activity. runTasksInline,
 * disconnect and idle control background tasks, connectivity and the main looper; tests call
 * runTasksInline before building an activity and idle after it. apk runs aapt to write a real APK
 * file.
 */
package mobile.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * Sets the phone's state through Robolectric's shadows: installed packages and APK files.
 */
final class PhoneState {
    /**
     * One day in milliseconds (86,400,000). Tests scale it, for example 48 × DAY / 24 for two
     * days.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /**
     * Installs a user app, updated the given time ago; a null installer installs none.
     */
    static PackageInfo install(String packageName, String label, String version, String installer, long updatedAgo)
            throws Exception {
        // A real file, so code that copies sourceDir or publicSourceDir reads the content
        // "installed <package>".
        File installed = File.createTempFile(packageName, ".apk");
        Files.writeString(installed.toPath(), "installed " + packageName);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        // Back-dated from the current clock, so updatedAgo 0 means just updated and 2 × DAY means
        // updated two days ago.
        info.lastUpdateTime = System.currentTimeMillis() - updatedAgo;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app a label without needing string resources.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = installed.getPath();
        info.applicationInfo.publicSourceDir = installed.getPath();
        shadowOf(packageManager()).installPackage(info);
        // An installer is recorded only when one is given; tests pass null for apps with no
        // installer.
        if (installer != null) {
            packageManager().setInstallerPackageName(packageName, installer);
        }
        return info;
    }

    /**
     * Gives the package a launcher activity, so that it has a launch intent.
     */
    static ComponentName addLauncherActivity(String packageName) throws Exception {
        // The activity is named <package>.Main, and the returned ComponentName is what the launch
        // tests compare against.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager()).addActivityIfNotPresent(main);
        // MAIN plus the LAUNCHER category is the filter the package manager matches when it builds
        // a launch intent for the package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * Background tasks run at once on the calling thread; their results wait for idle().
     */
    static void runTasksInline() {
        // Runnable::run executes each submitted task immediately on the thread that submits it,
        // instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void disconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo reads as no connection to any code that checks it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, which delivers posted results and list
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an APK with Debian's aapt, as a user's downloaded file would be.
     */
    static File apk(File file, String packageName, String version, String permission) throws Exception {
        // Each call writes into a new temp directory, so manifests from separate builds never
        // overwrite each other.
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        // versionCode is fixed at 3. The version name, the single uses-permission and the label
        // "<package> label" come from the arguments, and a .Start activity is declared.
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"3\" android:versionName=\"" + version + "\">"
                + "<uses-permission android:name=\"" + permission + "\"/>"
                + "<application android:label=\"" + packageName + " label\"><activity android:name=\".Start\"/>"
                + "</application></manifest>");
        // aapt writes to this path, so its parent directories must exist first.
        file.getParentFile().mkdirs();
        // -f overwrites any existing output, -M names the manifest, -I links against the framework
        // resources at that path, and -F names the APK to write. inheritIO sends aapt's output to
        // the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath())
                .inheritIO().start();
        // A nonzero exit throws with the file's path, instead of returning a file that may be
        // missing or incomplete.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed for " + file);
        }
        return file;
    }
}
