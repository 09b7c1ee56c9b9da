/*
 * One reload: loads the engine on the command thread, then posts itself to the main thread, where
 * it puts what it found on the screen.
 */
package unnamed;

import android.view.View;

import com.landevan.debian.R;
import com.landevan.dock.ContainersActivity;

import java.util.ArrayList;

/**
 * The same object runs twice: first on a background thread, where loaded is still null, and then
 * on the main thread once loaded is set.
 */
public final class EngineRefreshJob implements Runnable {
    public final ContainersActivity activity;
    public final boolean withApps;
    public EngineInfo loaded;

    public EngineRefreshJob(ContainersActivity activity, boolean withApps, byte variant) {
        this.activity = activity;
        this.withApps = withApps;
    }

    @Override
    public void run() {
        // loaded also serves as the phase flag: load blocks on engine processes, so it runs off
        // the main thread, and posting this object runs the second branch on the main thread.
        if (loaded == null) {
            loaded = activity.engine.load(withApps);
            activity.mainHandler.post(this);
            return;
        }
        ContainersActivity a = activity;
        EngineInfo info = loaded;
        // The found items are copied into the activity's own lists, which the adapters read, so
        // the adapters keep seeing the same list objects.
        replace(a.containers, info.containers);
        replace(a.images, info.images);
        replace(a.volumes, info.volumes);
        replace(a.apps, info.apps);
        a.engineStatus = info;
        // Stopped is the total minus running: 5 containers with 2 running show 2 running and 3
        // stopped.
        int running = 0;
        for (Object container : info.containers) {
            if ("running".equals(((ContainerInfo) container).state)) {
                running++;
            }
        }
        a.engineStateView.setText(info.running ? R.string.engine_running : R.string.engine_down);
        a.engineDetailView.setText(info.detail);
        a.runningStatView.setText(a.getString(R.string.stat_running, running));
        a.stoppedStatView.setText(a.getString(R.string.stat_stopped, info.containers.size() - running));
        a.imagesStatView.setText(a.getString(R.string.stat_images, info.images.size()));
        a.volumesStatView.setText(a.getString(R.string.stat_volumes, info.volumes.size()));
        // One value serves both the hint and the button: GONE when the engine is up, VISIBLE when
        // it is down.
        int down = info.running ? View.GONE : View.VISIBLE;
        a.offlineHintView.setVisibility(down);
        a.startEngineButton.setVisibility(down);
        // Enables the button again, which StartEngineClickListener disables when it is clicked.
        a.startEngineButton.setEnabled(true);
        a.pressureHintView.setText(info.warnings);
        a.pressureHintView.setVisibility(info.warnings.isEmpty() ? View.GONE : View.VISIBLE);
        // Clears the refreshing flag so that the next refresh can start.
        a.refreshing.set(false);
        a.containersAdapter.notifyDataSetChanged();
        a.imagesAdapter.notifyDataSetChanged();
        a.volumesAdapter.notifyDataSetChanged();
        a.appsAdapter.notifyDataSetChanged();
        a.updateEmptyState();
    }

    public static void replace(ArrayList list, ArrayList items) {
        list.clear();
        list.addAll(items);
    }
}
