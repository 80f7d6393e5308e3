package mobile.appmanager;

import android.content.Intent;

import datalayer.DataLayerMessage;
import datalayer.DataLayerListenerService;

public class WearDataLayerListenerService extends DataLayerListenerService {

    @Override
    public void onMessageReceived(DataLayerMessage dataEvent) {
        super.onMessageReceived(dataEvent);


        // Only this message path opens the app manager. Other paths go only to the base class.
        if ( dataEvent.getPath().equals("/start/appmanager")) {
            Intent intent = new Intent(this, MainActivity.class);
            // This starts from a service with no task of its own, so the activity needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
}
