package mobile.appmanager;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import store.StoreStandIn;

/**
 * The app's start (README): Robolectric stands for the phone. This installs three sample apps,
 * starts the store stand-in, launches MainActivity as the launcher does, lets its update check
 * finish and prints the rows that its list shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        StoreStandIn store = new StoreStandIn();
        store.listApp("org.example.notes", "1.1");
        store.listApp("org.example.maps", "2.0");
        PhoneState.install("org.example.notes", "Notes", "1.0", "com.android.vending", 2 * PhoneState.DAY);
        PhoneState.install("org.example.maps", "Maps", "2.0", "com.android.vending", 2 * PhoneState.DAY);
        PhoneState.install("org.example.tools", "Tools", "0.9", null, 0);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter first = list.getAdapter();
        // The update check ends by reloading the list with a new adapter.
        for (int i = 0; i < 200 && list.getAdapter() == first; i++) {
            Thread.sleep(50);
            PhoneState.idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.printf("%-12s %-22s %-6s %s%n",
                    ((TextView) row.findViewById(R.id.fdtext)).getText(),
                    ((TextView) row.findViewById(R.id.fdtextdet)).getText(),
                    ((TextView) row.findViewById(R.id.fddet)).getText(),
                    row.findViewById(R.id.imageInstalled).getVisibility() == View.VISIBLE ? "update available" : "");
        }
        store.stop();
    }
}
