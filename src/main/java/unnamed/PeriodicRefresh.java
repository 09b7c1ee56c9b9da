/*
 * Refreshes the screen, then posts itself again after the interval; onStop removes it.
 */
package unnamed;

import com.landevan.dock.ContainersActivity;

public final class PeriodicRefresh implements Runnable {
    public static final long INTERVAL_MS = 10000;
    public final ContainersActivity activity;

    public PeriodicRefresh(ContainersActivity activity, byte variant) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
        activity.mainHandler.postDelayed(this, INTERVAL_MS);
    }
}
