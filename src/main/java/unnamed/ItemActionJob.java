/*
 * One action on a container or app: runs the engine command on the worker pool, then posts itself
 * to the main thread, where it frees the item, tells how it went and refreshes.
 */
package unnamed;

import android.widget.Toast;

import com.landevan.dock.ContainersActivity;

public final class ItemActionJob implements Runnable {
    public final ContainersActivity activity;
    public final String command;
    public final String label;
    public final int messageRes;
    public final ContainerInfo item;
    public final int errorRes;
    public Boolean done;

    public ItemActionJob(ContainersActivity activity, String command, String label, int messageRes,
            ContainerInfo item, int errorRes) {
        this.activity = activity;
        this.command = command;
        this.label = label;
        this.messageRes = messageRes;
        this.item = item;
        this.errorRes = errorRes;
    }

    @Override
    public void run() {
        if (done == null) {
            done = activity.engine.execute(command);
            activity.mainHandler.post(this);
            return;
        }
        activity.busyIds.remove(item.id);
        Toast.makeText(activity, activity.getString(done ? messageRes : errorRes, label), Toast.LENGTH_SHORT).show();
        activity.containersAdapter.notifyDataSetChanged();
        activity.appsAdapter.notifyDataSetChanged();
        activity.refresh();
    }
}
