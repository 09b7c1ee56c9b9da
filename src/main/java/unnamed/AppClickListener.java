/*
 * An app row's button: 0 run/stop, 1 remove, under the busy key "app:" + image + ":" + tag.
 */
package unnamed;

import android.view.View;

import com.landevan.debian.R;

/**
 * An app goes through the same performItemAction as a container, wrapped in a ContainerInfo whose
 * id carries the "app:" prefix.
 */
public final class AppClickListener implements View.OnClickListener {
    public final ContainerListAdapter adapter;
    public final AppInfo entry;
    public final byte action;

    public AppClickListener(ContainerListAdapter adapter, AppInfo entry, byte action) {
        this.adapter = adapter;
        this.entry = entry;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // For example, image "web" and tag "1.2" give ref "web:1.2", the id "app:web:1.2" and the
        // command "app run web:1.2".
        String ref = entry.image + ":" + entry.tag;
        ContainerInfo item = new ContainerInfo("app:" + ref, entry.name, entry.state, entry.image, entry.detail, entry.ports);
        // Action 1 removes the app, and any other value toggles it according to its current state.
        if (action == 1) {
            adapter.activity.performItemAction(item, "app rm " + ref, entry.name, R.string.msg_removed, R.string.msg_failed);
        } else if (entry.isRunning()) {
            adapter.activity.performItemAction(item, "app stop " + ref, entry.name, R.string.msg_stopped, R.string.msg_failed);
        } else {
            adapter.activity.performItemAction(item, "app run " + ref, entry.name, R.string.msg_started, R.string.msg_failed);
        }
        // Redraws the rows right away, before the command's result comes back.
        adapter.notifyDataSetChanged();
    }
}
