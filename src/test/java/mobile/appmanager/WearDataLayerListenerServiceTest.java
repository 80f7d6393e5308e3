package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import datalayer.DataLayerMessage;

@RunWith(RobolectricTestRunner.class)
public class WearDataLayerListenerServiceTest {

    @Test
    public void onlyTheStartPathOpensTheAppManager() {
        WearDataLayerListenerService service = Robolectric.setupService(WearDataLayerListenerService.class);
        service.onMessageReceived(new DataLayerMessage("/other"));
        assertNull(shadowOf(service).getNextStartedActivity());

        service.onMessageReceived(new DataLayerMessage("/start/appmanager"));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
