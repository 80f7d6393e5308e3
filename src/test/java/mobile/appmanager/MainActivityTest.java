package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helpers.PrefsStore;
import store.StoreStandIn;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StoreStandIn store;

    @After
    public void stopStore() {
        if (store != null) store.stop();
    }

    private static ArrayList<String> packages(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppHelper.AppInfo) list.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    @Test
    public void listsFiltersAndOpensAnApp() throws Exception {
        PhoneState.install("org.example.notes", "Notes", "1.0", null, 0);
        PhoneState.install("org.example.maps", "Maps", "2.0", null, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertTrue(packages(list).contains("org.example.notes"));
        assertTrue(packages(list).contains("org.example.maps"));

        list.setFilterText("NOTES");
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            PhoneState.idle();
        }
        assertEquals("[org.example.notes]", packages(list).toString());

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("org.example.notes", started.getStringExtra("ITEM_NAME"));
        assertEquals("org.example.notes", new PrefsStore(activity, "History").loadItems(false).get(0).get("key_text"));
    }

    @Test
    public void updateCheckShowsTheBadge() throws Exception {
        store = new StoreStandIn();
        store.listApp("org.example.notes", "1.1");
        PhoneState.install("org.example.notes", "Notes", "1.0", "com.android.vending", 2 * PhoneState.DAY);
        PhoneState.runTasksInline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneState.idle();
        ListView list = activity.findViewById(R.id.list);
        int row = packages(list).indexOf("org.example.notes");
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageInstalled).getVisibility());
    }
}
