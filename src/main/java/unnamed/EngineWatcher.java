/* While active, posts the panel's callback on each change of its source and every two seconds. */
package unnamed;

import android.os.Handler;

import com.landevan.dock.ContainersActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The scheduler runs on its own thread, and run only posts the callback, so the callback works
 * with views on the main thread.
 */
public final class EngineWatcher implements Runnable {
    public final WebPanelServer source;
    public final Handler handler;
    /**
     * Both fields are volatile because stop writes them on one thread while the scheduler thread
     * reads them.
     */
    public volatile Runnable callback;
    public volatile boolean active;
    public ScheduledExecutorService executor;
    public ScheduledFuture future;

    public EngineWatcher(ContainersActivity activity) {
        source = activity.webPanel.host;
        callback = activity.webPanel;
        handler = activity.mainHandler;
    }

    /**
     * start does not set active, so nothing is posted until active is set to true.
     */
    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // While a schedule exists, calling start again adds no second one.
        if (future == null) {
            // The first run comes at once, and after that two seconds pass between the end of one
            // run and the start of the next.
            future = executor.scheduleWithFixedDelay(this, 0, 2, TimeUnit.SECONDS);
        }
    }

    public synchronized void stop() {
        active = false;
        // Removing the watcher from the source means changes on the server no longer call run.
        source.listeners.remove(this);
        if (future != null) {
            // cancel(false) lets a run already in progress finish, and clearing future lets start
            // schedule again on the executor that is kept.
            future.cancel(false);
            future = null;
        }
    }

    @Override
    public void run() {
        // The callback is read once, so the null check and the post use the same value.
        Runnable panel = callback;
        if (active && panel != null) {
            handler.post(panel);
        }
    }
}
