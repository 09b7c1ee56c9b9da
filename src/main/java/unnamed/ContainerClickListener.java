/*
 * A container row's button: 0 start/stop, 1 restart, 2 logs, 3 shell, 4 delete.
 */
package unnamed;

import android.view.View;

import com.landevan.debian.R;
import com.landevan.dock.ContainersActivity;

public final class ContainerClickListener implements View.OnClickListener {
    public final ContainerListAdapter adapter;
    public final ContainerInfo entry;
    public final byte action;

    public ContainerClickListener(ContainerListAdapter adapter, ContainerInfo entry, byte action) {
        this.adapter = adapter;
        this.entry = entry;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        ContainersActivity activity = adapter.activity;
        String name = entry.name;
        // Uses the same test as AppInfo.isRunning: only the exact state "running" counts as
        // running.
        boolean running = "running".equals(entry.state);
        switch (action) {
            case 0:
                // For example, name "web" with state "running" gives "stop web" and msg_stopped,
                // while any other state gives "start web" and msg_started.
                activity.performItemAction(entry, (running ? "stop " : "start ") + name, name,
                        running ? R.string.msg_stopped : R.string.msg_started, R.string.msg_failed);
                break;
            case 1:
                activity.performItemAction(entry, "restart " + name, name, R.string.msg_restarted, R.string.msg_failed);
                break;
            case 2:
            case 3:
                // Action 3 asks for an interactive shell and action 2 for the logs;
                // terminalCommand returns null when the name has characters outside its pattern.
                activity.openTerminal(activity.engine.terminalCommand(name, action == 3));
                break;
            // Any action value outside 0..3 deletes the container, and "rm -f" removes it even
            // while it is running.
            default:
                activity.performItemAction(entry, "rm -f " + name, name, R.string.msg_removed, R.string.msg_failed);
        }
    }
}
