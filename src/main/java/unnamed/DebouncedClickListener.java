/*
 * Click listener base that ignores repeat clicks on the same view within a time window, 500 ms by
 * default, and forwards the others to onDebouncedClick.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long intervalMillis;
    /**
     * Weak keys let a view be garbage-collected once nothing else holds it.
     */
    private Map<View, Long> lastClickTimes;

    public DebouncedClickListener() {
        this(500L);
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastClickTimes = new WeakHashMap<View, Long>();
    }

    @Override public void onClick(View v) {
        Long lastClickTime = lastClickTimes.get(v);
        long now = SystemClock.uptimeMillis();
        // The time is stored before the check, so every click, even an ignored one, restarts the
        // window. With 500 ms, clicks at 0, 400 and 800 ms fire only the first. A gap of exactly
        // 500 ms is also ignored.
        lastClickTimes.put(v, now);
        if (null == lastClickTime || Math.abs(now - lastClickTime) > intervalMillis) {
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
