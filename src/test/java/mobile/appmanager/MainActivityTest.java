/*
 * Robolectric tests for MainActivity's app list. PhoneState installs fake packages, and each test
 * either stores update prefs directly or uses a StoreStandIn HTTP server that lists newer
 * versions; it then builds the activity and reads rows back through the list adapter. The
 * packages, filter and badged helpers all read that adapter. Tests that run the update check must
 * call PhoneState.runTasksInline before building the activity and PhoneState.idle after it, so the
 * check's results reach the list. The store field is shared only so that stopStore can shut down
 * the server a test started.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpers.PrefsStore;
import store.StoreStandIn;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set only by tests that need the store's version pages; it stays null in the other tests,
     * which stopStore checks for.
     */
    private StoreStandIn store;

    /**
     * Runs after every test, including failing ones, so a started HTTP server is always stopped
     * before the next test builds its own.
     */
    @After
    public void stopStore() {
        if (store != null) store.stop();
    }

    /**
     * Casts each adapter item to AppHelper.AppInfo and collects its packageName in adapter order,
     * so the assertions compare package lists.
     */
    private static ArrayList<String> packages(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppHelper.AppInfo) list.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    /**
     * Sets the text filter, then polls up to 100 times, sleeping 20 ms and idling the main looper
     * each time (about 2 seconds in all), until the adapter count differs from the count before
     * filtering, because filtering completes asynchronously. It returns the packages as a string
     * such as "[com.acme.w]". If the count never changes, the loop simply runs out and returns the
     * current contents.
     */
    private static String filter(ListView list, String text) throws InterruptedException {
        int before = list.getAdapter().getCount();
        list.setFilterText(text);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == before; i++) {
            Thread.sleep(20);
            PhoneState.idle();
        }
        return packages(list).toString();
    }

    @Test
    public void listsFiltersAndOpensAnApp() throws Exception {
        // Two packages with no installer, each updated just now (updatedAgo 0).
        PhoneState.install("org.example.notes", "Notes", "1.0", null, 0);
        PhoneState.install("com.acme.w", "Weather", "2.0", null, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertTrue(packages(list).containsAll(Arrays.asList("org.example.notes", "com.acme.w")));

        // Filtering ignores case and searches both fields: "wEATHER" matches the label Weather,
        // while "ACME" can only match the package name com.acme.w.
        assertEquals("[com.acme.w]", filter(list, "wEATHER"));
        // Clears the previous filter so that the next filter starts from the full list.
        list.clearTextFilter();
        assertEquals("[com.acme.w]", filter(list, "ACME"));
        list.clearTextFilter();
        assertEquals("[org.example.notes]", filter(list, "notes"));

        // Position 0 of the filtered list now holds only org.example.notes.
        list.performItemClick(null, 0, 0);
        // The click must open MenuActivity with the package in ITEM_NAME, and must record the
        // package under key_text in the first item of the History prefs store.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("org.example.notes", started.getStringExtra("ITEM_NAME"));
        assertEquals("org.example.notes", new PrefsStore(activity, "History").loadItems(false).get(0).get("key_text"));
    }

    @Test
    public void theBadgeNeedsAStoredUpdateFlagAndANewerVersion() throws Exception {
        // Drops the active network before the activity starts, so the badge outcome below comes
        // from the prefs rows written next.
        PhoneState.disconnect();
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // Each row is {name, stored _update flag, stored _ver}, and every app is installed at 1.0.
        // Only "newer" has both the flag set and a stored version that differs from 1.0. "Varies
        // with device" and "" must not badge, "1.0" equals the installed version, and "unflagged"
        // stores false.
        String[][] stored = {{"newer", "true", "2.0"}, {"varies", "true", "Varies with device"},
                {"same", "true", "1.0"}, {"unflagged", "false", "2.0"}, {"empty", "true", ""}};
        for (String[] app : stored) {
            PhoneState.install("org.example." + app[0], app[0], "1.0", null, 0);
            // The keys are the package name plus _update and _ver, the same keys the update-check
            // test reads back.
            prefs.putBoolean("org.example." + app[0] + "_update", Boolean.parseBoolean(app[1]));
            prefs.putString("org.example." + app[0] + "_ver", app[2]);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[org.example.newer]", badged(activity.findViewById(R.id.list)).toString());
    }

    /**
     * Builds a fresh row for each position through getView with no convertView, and keeps the
     * packages whose imageInstalled view is VISIBLE, in adapter order.
     */
    private static ArrayList<String> badged(ListView list) {
        ArrayList<String> badged = new ArrayList<>();
        ArrayList<String> packages = packages(list);
        for (int i = 0; i < packages.size(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.imageInstalled).getVisibility() == View.VISIBLE) {
                badged.add(packages.get(i));
            }
        }
        return badged;
    }

    @Test
    public void onlyAppsFromAStoreUpdatedADayAgoAndNotCheckedYetAreChecked() throws Exception {
        store = new StoreStandIn();
        // Each row is {name, installer package or null, hours since last update}. The hours become
        // milliseconds as hours × DAY / 24, so 48 means two days ago and 1 means one hour ago.
        String[][] apps = {{"due", "com.android.vending", "48"}, {"recent", "com.android.vending", "1"},
                {"sideloaded", null, "48"}, {"huawei", "com.huawei.appmarket", "48"},
                {"checked", "com.android.vending", "48"}, {"varies", "com.android.vending", "48"},
                {"same", "com.android.vending", "48"}};
        for (String[] app : apps) {
            // Every package is first listed at 2.0; the listApp calls after the loop overwrite the
            // entries for varies and same.
            store.listApp("org.example." + app[0], "2.0");
            PhoneState.install("org.example." + app[0], app[0], "1.0", app[1], Long.parseLong(app[2]) * PhoneState.DAY / 24);
        }
        store.listApp("org.example.varies", "Varies with device");
        store.listApp("org.example.same", "1.0");
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // A stored _ver marks this app as already checked, so its 1.5 must survive untouched.
        prefs.putString("org.example.checked_ver", "1.5");
        // Must come before the activity is built, so the update check's background work runs on
        // this thread.
        PhoneState.runTasksInline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneState.idle();

        // Only due is fetched and flagged. recent (one hour old), sideloaded (no installer), the
        // row with the other installer and checked all keep their prefs. varies stores an empty
        // version with no flag, and same gets no flag because the listed version equals the
        // installed one.
        assertEquals("2.0", prefs.getString("org.example.due_ver", null));
        assertEquals(null, prefs.getString("org.example.recent_ver", null));
        assertEquals(null, prefs.getString("org.example.sideloaded_ver", null));
        assertEquals(null, prefs.getString("org.example.huawei_ver", null));
        assertEquals("1.5", prefs.getString("org.example.checked_ver", null));
        assertEquals("", prefs.getString("org.example.varies_ver", null));
        assertTrue(prefs.getBoolean("org.example.due_update", false));
        assertFalse(prefs.getBoolean("org.example.varies_update", true));
        assertFalse(prefs.getBoolean("org.example.same_update", true));
        assertEquals("[org.example.due]", badged(activity.findViewById(R.id.list)).toString());
    }

    @Test
    public void findingAndLaunchingByNameGetPastPackagesWithoutAnApplicationClass() throws Exception {
        // The package name is capitalised while the search term is lower case. findApp must return
        // null for a name that matches nothing, and searchAndLaunch must start the launcher
        // activity added on the next line.
        PhoneState.install("org.example.Notes", "Notes", "1.0", null, 0);
        ComponentName main = PhoneState.addLauncherActivity("org.example.Notes");
        assertNull(AppHelper.findApp(false, RuntimeEnvironment.getApplication(), "absent"));
        AppHelper.searchAndLaunch(false, RuntimeEnvironment.getApplication(), "notes");
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void updateCheckShowsTheBadge() throws Exception {
        store = new StoreStandIn();
        store.listApp("org.example.notes", "1.1");
        // Installed at 1.0 by com.android.vending two days ago while the store lists 1.1, so the
        // check flags the app and the reloaded list badges it.
        PhoneState.install("org.example.notes", "Notes", "1.0", "com.android.vending", 2 * PhoneState.DAY);
        PhoneState.runTasksInline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneState.idle();
        assertEquals("[org.example.notes]", badged(activity.findViewById(R.id.list)).toString());
    }
}
