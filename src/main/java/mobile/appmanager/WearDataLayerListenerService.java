/*
 * Opens MainActivity when a Wearable message arrives on the /start/appmanager path; other paths
 * are ignored.
 */
package mobile.appmanager;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearDataLayerListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);


        if ( messageEvent.getPath().equals("/start/appmanager")) {
            Intent intent = new Intent(this, MainActivity.class);
            // Starting an activity from a service context needs the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
}
