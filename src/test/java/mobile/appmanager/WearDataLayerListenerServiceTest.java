/*
 * Robolectric test for WearDataLayerListenerService. message builds a MessageEvent with a fixed
 * request id, empty data and source node "watch". The test feeds two such events to
 * onMessageReceived: an unknown path must start no activity, and /start/appmanager must start
 * MainActivity with FLAG_ACTIVITY_NEW_TASK.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearDataLayerListenerServiceTest {

    /**
     * An anonymous MessageEvent in which only getPath varies between calls.
     */
    private static MessageEvent message(String path) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    @Test
    public void onlyTheStartPathOpensTheAppManager() {
        WearDataLayerListenerService service = Robolectric.setupService(WearDataLayerListenerService.class);
        service.onMessageReceived(message("/other"));
        assertNull(shadowOf(service).getNextStartedActivity());

        service.onMessageReceived(message("/start/appmanager"));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masks the flags so that other flags on the intent don't affect the check. A service has
        // no task of its own, so the activity needs NEW_TASK to start.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
