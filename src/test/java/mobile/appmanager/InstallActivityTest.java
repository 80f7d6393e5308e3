/*
 * Tests the APK file screen over files that the @Before method writes to external storage. The
 * expected list holds the root's first.apk and Downloads' second.APK, but not inner/third.apk or
 * notes.txt. The screen writes the same rows as list.csv in Documents. Further tests open a row's
 * six-item menu, long-press to install, search through the dialog and the search view, and delete
 * or rename files. Positions refer to the rows shown at that moment, which change after a search
 * or a delete.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {
    private File root;
    private File first;
    private File second;

    @Before
    public void putApksOnStorage() throws Exception {
        root = Environment.getExternalStorageDirectory();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Documents must exist beforehand, since the CSV and the renamed file are written there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs();
        first = PhoneState.apk(new File(root, "first.apk"), "org.example.first", "1.5", "android.permission.CAMERA");
        // This file has an upper-case extension, which the list is still expected to include.
        second = PhoneState.apk(new File(downloads, "second.APK"), "org.example.second", "2.0", "android.permission.INTERNET");
        // This file sits one folder deeper, and the listing test expects it to be left out.
        PhoneState.apk(new File(downloads, "inner/third.apk"), "org.example.third", "3.0", "android.permission.INTERNET");
        Files.writeString(new File(root, "notes.txt").toPath(), "not an apk");
        // Registers apk's MIME type in the shadow map; the install intent's type is checked
        // against this value.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
    }

    private static ListView list(InstallActivity activity) {
        return activity.findViewById(R.id.history_listview);
    }

    private static String paths(InstallActivity activity) {
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            // Collects the "key_text" path of each shown row, joined by single spaces in list
            // order.
            paths.append(((java.util.Map<?, ?>) list(activity).getAdapter().getItem(i)).get("key_text")).append(' ');
        }
        return paths.toString().trim();
    }

    private static AlertDialog tapFile(InstallActivity activity, int position) {
        // No row view is passed. The latest dialog is returned, which stays null when a tap shows
        // none.
        list(activity).performItemClick(null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheApksAndWritesTheCsv() throws Exception {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        assertEquals(first + " " + second, paths(activity));
        List<String> csv = Files.readAllLines(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "list.csv").toPath());
        assertEquals("Name;Package;Version;Path;", csv.get(0));
        assertEquals("org.example.first label;org.example.first;1.5;" + first, csv.get(1));
        // The file holds a header plus one line per listed APK, each with name, package, version
        // and path separated by semicolons.
        assertEquals(3, csv.size());
    }

    @Test
    public void aTapOpensTheFileMenuAndALongPressInstalls() {
        // A phone stops a file URI that leaves an app which targets API 24 or later.
        List<Object> exposed = new ArrayList<>();
        // Runnable::run delivers each violation at once on the calling thread, so exposed holds
        // every reported file URI exposure by the final assertion.
        StrictMode.VmPolicy phone = new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyListener(Runnable::run, exposed::add).build();
        StrictMode.setVmPolicy(phone);
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        AlertDialog menu = tapFile(activity, 0);
        // Index 1 opens the details screen with the path under "key_image"; later tests use 2 to
        // share, 3 for the manifest, 4 to delete and 5 to rename.
        assertEquals(6, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(first.getPath(), info.getStringExtra("key_image"));

        // The long-click listener is called directly for row 1, second.APK.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 1, 1);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(second.getPath(), install.getData().getPath());

        StrictMode.setVmPolicy(phone);
        shadowOf(tapFile(activity, 1)).clickOnItem(2);
        // The share goes through a chooser whose EXTRA_INTENT carries the file as EXTRA_STREAM.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(second.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("[]", exposed.toString());
    }

    @Test
    public void aTapOnARowThatTheSearchDialogLeftOpensThatFile() throws Exception {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        activity.onSearchRequested();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(search).getView()).setText("org.example.second");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 100 rounds of 20 ms, about two seconds, for the search to narrow the list to
        // one row, idling between sleeps.
        for (int i = 0; i < 100 && list(activity).getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            PhoneState.idle();
        }
        // Row 0 is now second.APK, so both the menu and the long press act on the filtered row,
        // not on first.apk.
        shadowOf(tapFile(activity, 0)).clickOnItem(1);
        assertEquals(second.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("key_image"));
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
        assertEquals(second.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void withoutANetworkATapOnlyToasts() {
        PhoneState.disconnect();
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        assertNull(tapFile(activity, 0));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theManifestItemShowsTheApksManifest() {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        shadowOf(tapFile(activity, 0)).clickOnItem(3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ManifestActivity manifest = Robolectric.buildActivity(ManifestActivity.class, intent).setup().get();
        String text = ((android.widget.TextView) manifest.findViewById(R.id.manifest_text)).getText().toString();
        // The manifest text keeps package bare and prefixes versionName with android:. It puts
        // each attribute on its own line, six spaces in for a tag one level deep.
        assertTrue(text, text.contains("package=\"org.example.first\""));
        assertTrue(text, text.contains("android:versionName=\"1.5\""));
        assertTrue(text, text.contains("<uses-permission\n      android:name=\"android.permission.CAMERA\">"));
    }

    @Test
    public void deleteAndRenameRefreshTheList() {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        // Item 4 on row 1 deletes second.APK, and the list is expected to refresh to first.apk
        // alone.
        shadowOf(tapFile(activity, 1)).clickOnItem(4);
        assertFalse(second.exists());
        assertEquals(first.getPath(), paths(activity));

        shadowOf(tapFile(activity, 0)).clickOnItem(5);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        File renamed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "renamed.apk");
        ((EditText) shadowOf(rename).getView()).setText(renamed.getPath());
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneState.idle();
        assertTrue(renamed.exists());
        assertEquals(renamed.getPath(), paths(activity));
    }

    @Test
    public void searchFiltersAsYouTypeAndASubmittedSearchSelectsTheMatches() {
        ActivityController<InstallActivity> controller = Robolectric.buildActivity(InstallActivity.class).setup();
        InstallActivity activity = controller.get();
        // Submitting from the search view returns false, leaving the event unconsumed.
        assertFalse(activity.onQueryTextSubmit("first"));
        activity.onQueryTextChange("fir");
        assertEquals(first.getPath(), paths(activity));

        // An ACTION_SEARCH intent reaching the running activity is expected to open a dialog and
        // toast the search label followed by the query.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "first"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(android.R.string.search_go) + " first", ShadowToast.getTextOfLatestToast());

        // Reset so that the next check sees a dialog opened by onSearchRequested, not the one left
        // over from the intent.
        ShadowAlertDialog.reset();
        assertTrue(activity.onSearchRequested());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
