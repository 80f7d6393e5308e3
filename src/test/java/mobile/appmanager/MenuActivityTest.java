/*
 * Robolectric tests for MenuActivity, the per-package menu that is opened with the package in the
 * ITEM_NAME extra. start builds the activity from such an intent, and tap clicks a menulist row by
 * position. The tests tie the positions to actions (0 launch, 1 info, 2 uninstall, 3 extract, 4
 * cancel) and check the intent or toast each one produces. They also check that a rightward swipe
 * across the root view finishes the activity.
 */
package mobile.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Builds the same kind of intent MainActivity sends on a list click: the MenuActivity class
     * with ITEM_NAME set to the package.
     */
    private static MenuActivity start(String packageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("ITEM_NAME", packageName);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /**
     * Passes no row view, and uses the position both as the position and as the id.
     */
    private static void tap(MenuActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.menulist)).performItemClick(null, position, position);
    }

    @Test
    public void launchesShowsInformationUninstallsAndCancels() throws Exception {
        PhoneState.install("org.example.notes", "Notes", "1.0", null, 0);
        ComponentName main = PhoneState.addLauncherActivity("org.example.notes");
        MenuActivity activity = start("org.example.notes");
        // Five menu rows, matching the five positions the tests tap.
        assertEquals(5, ((ListView) activity.findViewById(R.id.menulist)).getAdapter().getCount());

        tap(activity, 0);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        tap(activity, 1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("org.example.notes", info.getStringExtra("ITEM_NAME"));
        tap(activity, 2);
        // Uninstall is started for a result, with a package: URI and
        // AppHelper.uninstallRequestCode, so that the result can be matched later.
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:org.example.notes", uninstall.intent.getDataString());
        assertEquals(AppHelper.uninstallRequestCode, uninstall.requestCode);
        tap(activity, 4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnUninstallerTheErrorShows() {
        // With checkActivities(true), Robolectric makes startActivity throw for an intent that no
        // installed activity resolves, so the uninstall tap hits its error path and shows the
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(start("org.example.notes"), 2);
        assertEquals("That did not work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractCopiesTheApkToTheStorageRoot() throws Exception {
        // install returns the PackageInfo whose publicSourceDir is the temp file PhoneState wrote;
        // extract must copy that file byte for byte to external storage as <package>.apk.
        File installed = new File(PhoneState.install("org.example.notes", "Notes", "1.0", null, 0).applicationInfo.publicSourceDir);
        tap(start("org.example.notes"), 3);
        File extracted = new File(Environment.getExternalStorageDirectory(), "org.example.notes.apk");
        assertArrayEquals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(extracted.toPath()));
        assertEquals("Extracted org.example.notes.apk", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractOfAnUnknownPackageShowsTheError() {
        // org.example.gone is never installed, so there is no APK to copy.
        tap(start("org.example.gone"), 3);
        assertEquals("That did not work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwipeToTheRightDismisses() {
        MenuActivity activity = start("org.example.notes");
        View root = activity.findViewById(R.id.swipe_dismiss_root);
        // The down event is at x=5 and the up event at width−5, a travel of width−10. That exceeds
        // half the width for any width above 20 pixels, which is what the layout needs before it
        // reports a dismissal.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 50, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, root.getWidth() - 5, 50, 0));
        assertTrue(activity.isFinishing());
    }
}
