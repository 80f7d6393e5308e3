/*
 * Drives the app-details screen through its launch extras. These are a package name under
 * "ITEM_NAME", an APK path under "key_image", or a true "key_text" flag that switches the list to
 * the package's activities. Tests that look the package up in a store start a StoreStandIn and
 * list versions on it, while the others call PhoneState.disconnect. installNotes builds the
 * installed package, and rows reads the list back as title to text, so each assertion names the
 * row it expects.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreStandIn;

import java.io.File;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * Base64 of a DER certificate that installNotes sets as the package's only signature; the
     * details test expects its subject to include CN=Example Developer.
     */
    private static final String CERT = "MIIBUTCB+KADAgECAgkA8NzEjkY5QMswCgYIKoZIzj0EAwIwHDEaMBgGA1UEAxMRRXhhbXBsZSBEZXZlbG9wZXIwIBcNMjYxMjE2MTYyMzExWhgPMjA1NDA1MDMxNjIzMTFaMBwxGjAYBgNVBAMTEUV4YW1wbGUgRGV2ZWxvcGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEAw04D3cOJaOukoHNjKm7TeZ0NxsDoebMPFN3TgWNT2m8GwDubiG5fKwuffz7loKy/j0meJFVRZUyK3DFJvDKLaMhMB8wHQYDVR0OBBYEFMc37wjdo+I2KWXRe6NCVY0H41qbMAoGCCqGSM49BAMCA0gAMEUCIQCT4yR8ExUj1n1vzXgYkr2GNNc3MtUd42BJcREmC3KyPQIgWjgWqmMuqKEiY8m/ZZ3WJhEWmV5ya20LCYAGMkteUvg=";
    /**
     * Set only by tests that need store lookups and null in the others, which is why stopStore
     * checks it.
     */
    private StoreStandIn store;

    @After
    public void stopStore() {
        if (store != null) store.stop();
    }

    private static InfoActivity start(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // A Boolean value comes with org.example.notes as the package, so the flag test needs no
        // second extra. Any other value is cast to String and is the only extra.
        if (value instanceof Boolean) {
            intent.putExtra("ITEM_NAME", "org.example.notes").putExtra(extra, (Boolean) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        PhoneState.idle();
        return activity;
    }

    /** The rows that the list shows, title to text. */
    private static Map<String, String> rows(InfoActivity activity) {
        // Each row map carries its title under "ITEM_NAME" and its text under "key_text". A
        // LinkedHashMap keeps the list order, and a later row with the same title would replace an
        // earlier one.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            rows.put((String) row.get("ITEM_NAME"), (String) row.get("key_text"));
        }
        return rows;
    }

    private static PackageInfo installNotes(int installLocation, String... permissions) throws Exception {
        // The package is installed by PhoneState, then edited and installed again through the
        // shadow package manager, so the location, permissions and signature are what the activity
        // reads.
        PackageInfo info = PhoneState.install("org.example.notes", "Notes", "1.0", "com.android.vending", 0);
        info.installLocation = installLocation;
        // No permissions means a null array rather than an empty one, which is the case the
        // zero-count test covers.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERT))};
        shadowOf(PhoneState.packageManager()).installPackage(info);
        return info;
    }

    @Test
    public void showsTheDetailsAndTheStoreRowsOfAnInstalledApp() throws Exception {
        store = new StoreStandIn();
        store.listApp("org.example.notes", "1.1");
        installNotes(PackageInfo.INSTALL_LOCATION_AUTO, "android.permission.INTERNET");
        PhoneState.runTasksInline();
        InfoActivity activity = start("ITEM_NAME", "org.example.notes");

        assertEquals("Notes", ((TextView) activity.findViewById(R.id.appname)).getText().toString());
        Map<String, String> rows = rows(activity);
        assertEquals("1.0", rows.get("Version"));
        assertEquals("org.example.notes", rows.get("Package"));
        assertEquals("com.android.vending", rows.get("Installer"));
        assertTrue(rows.get("Certificate").contains("Subject: CN=Example Developer"));
        assertEquals("No", rows.get("TV"));
        assertEquals("Auto", rows.get("Install location"));
        // The count row holds the number, and the row titled "" holds each permission followed by
        // a newline.
        assertEquals("1", rows.get("Permissions"));
        assertEquals("android.permission.INTERNET\n", rows.get(""));
        // The listed 1.1 differs from the installed 1.0; the test expects the listed version shown
        // and no Security row.
        assertEquals("1.1", rows.get("Store version"));
        assertFalse(rows.containsKey("Security"));
    }

    @Test
    public void aPackageThatTheStoreDoesNotListGetsTheSecurityRow() throws Exception {
        store = new StoreStandIn();
        installNotes(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, "android.permission.INTERNET");
        PhoneState.runTasksInline();
        Map<String, String> rows = rows(start("ITEM_NAME", "org.example.notes"));
        assertEquals("App not found", rows.get("Security"));
        assertEquals("Internal only", rows.get("Install location"));
        assertFalse(rows.containsKey("Store version"));
    }

    @Test
    public void aStorePageThatSaysVariesWithDeviceAddsNoVersionRow() throws Exception {
        store = new StoreStandIn();
        // "Varies with device" is a listed version too, so neither the Store version row nor the
        // Security row appears.
        store.listApp("org.example.notes", "Varies with device");
        installNotes(PackageInfo.INSTALL_LOCATION_AUTO, "android.permission.INTERNET");
        PhoneState.runTasksInline();
        Map<String, String> rows = rows(start("ITEM_NAME", "org.example.notes"));
        assertFalse(rows.containsKey("Store version"));
        assertFalse(rows.containsKey("Security"));
    }

    @Test
    public void withoutRequestedPermissionsTheCountIsZeroAndTheStoreIsLookedUp() throws Exception {
        store = new StoreStandIn();
        installNotes(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        PhoneState.runTasksInline();
        Map<String, String> rows = rows(start("ITEM_NAME", "org.example.notes"));
        assertEquals("Prefer external", rows.get("Install location"));
        // With a null permission array the count row reads 0, and the store is still asked, so the
        // Security row appears.
        assertEquals("0", rows.get("Permissions"));
        assertEquals("App not found", rows.get("Security"));
    }

    @Test
    public void saveWritesTheIconToPictures() throws Exception {
        PhoneState.disconnect();
        installNotes(PackageInfo.INSTALL_LOCATION_AUTO, "android.permission.INTERNET");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures directory is created first; the test then expects exactly one PNG file
        // there after the save menu item.
        pictures.mkdirs();
        InfoActivity activity = start("ITEM_NAME", "org.example.notes");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(1, pictures.listFiles((dir, name) -> name.endsWith(".png")).length);
    }

    @Test
    public void theStoreButtonOpensTheStorePage() throws Exception {
        PhoneState.disconnect();
        installNotes(PackageInfo.INSTALL_LOCATION_AUTO, "android.permission.INTERNET");
        InfoActivity activity = start("ITEM_NAME", "org.example.notes");
        // openstore is called directly with a null View. The screen is expected to start
        // WebViewActivity, which loads the URL from its "ITEM_NAME" extra.
        activity.openstore(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://play.google.com/store/apps/details?id=org.example.notes", started.getStringExtra("ITEM_NAME"));
    }

    @Test
    public void showsTheDetailsOfAnApkFile() throws Exception {
        PhoneState.disconnect();
        File apk = PhoneState.apk(new File(RuntimeEnvironment.getApplication().getCacheDir(), "arch.apk"),
                "org.example.arch", "2.5", "android.permission.CAMERA");
        InfoActivity activity = start("key_image", apk.getPath());
        assertEquals("org.example.arch label", ((TextView) activity.findViewById(R.id.appname)).getText().toString());
        Map<String, String> rows = rows(activity);
        assertEquals("2.5", rows.get("Version"));
        assertEquals("org.example.arch", rows.get("Package"));
        assertEquals(apk.getPath(), rows.get("Source directory"));
        // Only the start of the permission text is checked, against the one requested permission.
        assertTrue(rows.get("").startsWith("android.permission.CAMERA\n"));
    }

    @Test
    public void listsTheActivitiesAndLaunchesOne() throws Exception {
        PhoneState.disconnect();
        PackageInfo info = installNotes(PackageInfo.INSTALL_LOCATION_AUTO);
        ActivityInfo main = new ActivityInfo();
        main.packageName = "org.example.notes";
        main.name = "org.example.notes.Main";
        main.nonLocalizedLabel = "Main screen";
        main.applicationInfo = info.applicationInfo;
        // Adding the activity and installing again makes it visible to the package manager before
        // the screen starts.
        info.activities = new ActivityInfo[]{main};
        shadowOf(PhoneState.packageManager()).installPackage(info);

        InfoActivity activity = start("key_text", true);
        // The activity list maps each activity's label to its class name, so the single entry
        // prints as this one pair.
        assertEquals("{Main screen=org.example.notes.Main}", rows(activity).toString());
        ((ListView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
