/*
 * Robolectric test for PopularActivity's grid of five suggestions. A StoreStandIn serves one icon,
 * and the activity is built with background tasks run inline and the main looper idled afterwards.
 * The test then checks labels, icons and the intent each tapped cell starts. tap clicks a cell by
 * position and returns the next intent the activity started. The final part passes the web cell's
 * intent to WebViewActivity and checks the URL its WebView loads.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import store.StoreStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PopularActivityTest {
    /**
     * Kept in a field so that stopStore can stop the server after the test, even when an assertion
     * fails.
     */
    private StoreStandIn store;

    @After
    public void stopStore() {
        if (store != null) store.stop();
    }

    private static Intent tap(PopularActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.smlist);
        // Passes the cell's child view and its position, with the position reused as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSuggestionsWithTheirIconsAndOpensThem() throws Exception {
        store = new StoreStandIn();
        // Serves the bytes of the app's update_badge drawable at /ics/notes.png.
        store.addIcon("/ics/notes.png", Files.readAllBytes(Paths.get("src/main/res/drawable/update_badge.png")));
        // Installed with a launcher activity, so tapping its cell launches the app rather than
        // opening the store.
        PhoneState.install("org.example.weather", "Weather", "1.0", null, 0);
        ComponentName main = PhoneState.addLauncherActivity("org.example.weather");
        PhoneState.runTasksInline();
        PopularActivity activity = Robolectric.buildActivity(PopularActivity.class).setup().get();
        PhoneState.idle();

        GridView grid = activity.findViewById(R.id.smlist);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("AI Search", ((TextView) grid.getChildAt(4).findViewById(R.id.fdtext)).getText().toString());
        // The downloaded 24-pixel icon replaces the placeholder; a failed download keeps it.
        ImageView loaded = grid.getChildAt(0).findViewById(R.id.fdrowimage);
        assertEquals(24, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
        ImageView failed = grid.getChildAt(1).findViewById(R.id.fdrowimage);
        assertEquals(48, ((BitmapDrawable) failed.getDrawable()).getBitmap().getWidth());

        // Cell 0 opens a market details intent for its package, cell 1 launches the installed app,
        // and cell 3 opens WebViewActivity with the page URL in ITEM_NAME.
        assertEquals("market://details?id=org.example.notes", tap(activity, 0).getDataString());
        assertEquals(main, tap(activity, 1).getComponent());
        Intent web = tap(activity, 3);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://store.appstore.example/item/ai", web.getStringExtra("ITEM_NAME"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://store.appstore.example/item/ai", shadowOf(webView).getLastLoadedUrl());
    }
}
