/*
 * Exercises the history screen over a "History" store that start seeds with two rows: one app that
 * a test may install and one that is never installed. A tap on an installed app should launch its
 * launcher activity and close the screen. A tap on a missing app should open its store page.
 * Clearing needs the dialog's confirmation before the list empties.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import helpers.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static HistoryActivity start() {
        // addItem appends, so row 0 is org.example.notes and row 1 is org.example.gone.
        PrefsStore history = new PrefsStore(RuntimeEnvironment.getApplication(), "History");
        history.addItem(R.mipmap.ic_launcher, "org.example.notes");
        history.addItem(R.mipmap.ic_launcher, "org.example.gone");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        PhoneState.idle();
        return activity;
    }

    private static Intent tap(HistoryActivity activity, int position) {
        ListView list = activity.findViewById(R.id.history_listview);
        // The row's own child view is passed, and its position doubles as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTapLaunchesTheAppAndCloses() throws Exception {
        PhoneState.install("org.example.notes", "Notes", "1.0", null, 0);
        ComponentName main = PhoneState.addLauncherActivity("org.example.notes");
        HistoryActivity activity = start();
        // Both saved rows are listed even though only one package is installed.
        assertEquals(2, ((ListView) activity.findViewById(R.id.history_listview)).getAdapter().getCount());
        assertEquals(main, tap(activity, 0).getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppThatIsGoneOpensItsStorePage() {
        assertEquals("market://details?id=org.example.gone", tap(start(), 1).getDataString());
    }

    @Test
    public void clearingAsksThenEmptiesTheList() {
        HistoryActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The menu item alone leaves the rows in place; the positive button of the confirmation
        // dialog is what clears them.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneState.idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.history_listview)).getAdapter().getCount());
    }
}
