package in.oku.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus: an Otto Bus that delivers every post on the main thread,
 * so events may be posted from background threads too.
 */
public class OkuEventBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkuEventBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OkuEventBus.super.post(event);
                }
            });
        }
    }
}
