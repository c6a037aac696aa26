package in.oku.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The session's background service. HomeActivity starts it when online and it is not running yet,
 * and BroexApp.endSession stops it; it only stays started in between.
 */
public class OkuService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted after the process is killed: a new session starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
