/*
 * Stand-in for the watch's data layer service, a device link that can't be had here. The device
 * calls onMessageReceived for each message; here nothing binds to it and the base does nothing.
 */
package datalayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataLayerListenerService extends Service {

    public void onMessageReceived(DataLayerMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
