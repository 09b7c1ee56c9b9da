/*
 * Feeds one list from ContainersActivity, with the kind byte picking the rows: apps, one web panel
 * row, or containers. Nothing is copied; counts, items and ids are read from the activity's lists
 * on every call. getView fills a recycled or newly inflated view, tints its state dot, and wires
 * buttons to listeners that carry this adapter, the entry and an action byte. Buttons are disabled
 * while the row's key is in the activity's busyIds. The panel row instead hands its widgets to the
 * activity's WebPanelController.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landevan.debian.R;
import com.landevan.dock.ContainersActivity;

public final class ContainerListAdapter extends BaseAdapter {
    public final ContainersActivity activity;
    // 0: installed apps, 1: the single web panel row, anything else: containers
    public final byte kind;

    /**
     * kind is final, so an adapter keeps one row type for its lifetime; showing another type needs
     * another adapter.
     */
    public ContainerListAdapter(ContainersActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // The panel kind always reports exactly one row, whatever the lists hold; the other kinds
        // follow the current list sizes.
        switch (kind) {
            case 0: return activity.apps.size();
            case 1: return 1;
            default: return activity.containers.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (kind) {
            case 0: return activity.apps.get(position);
            case 1: return "panel";
            default: return activity.containers.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (kind) {
            // App ids hash image and tag joined, e.g. image "img" with tag "1.0" hashes "img1.0";
            // container ids hash the container id, and the single panel row uses 0.
            case 0: return (((AppInfo) activity.apps.get(position)).image + ((AppInfo) activity.apps.get(position)).tag).hashCode();
            case 1: return 0;
            default: return ((ContainerInfo) activity.containers.get(position)).id.hashCode();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        switch (kind) {
            case 1: return false;
            default: return super.isEnabled(position);
        }
    }

    @Override
    public final View getView(int position, View recycled, ViewGroup parent) {
        switch (kind) {
            case 0: {
                // Both app and container rows use item_container, and a recycled view keeps the
                // text, visibility and listeners its last binding set, so each widget below is set
                // again on every call.
                View view = recycled != null ? recycled : LayoutInflater.from(activity).inflate(R.layout.item_container, parent, false);
                AppInfo entry = (AppInfo) activity.apps.get(position);
                ((TextView) view.findViewById(R.id.item_name)).setText(entry.name);
                // revision and file must be non-null because isEmpty is called on them; a
                // non-empty revision follows a middle dot, e.g. image "img" and revision "r2" show
                // "img · r2".
                ((TextView) view.findViewById(R.id.item_image)).setText(entry.image + (entry.revision.isEmpty() ? "" : " \u00b7 " + entry.revision));
                ((TextView) view.findViewById(R.id.item_status)).setText(
                        StatusFormatter.format(entry.size) + " \u00b7 " + entry.detail + " \u00b7 "
                        + entry.tag + (entry.file.isEmpty() ? "" : "\n" + entry.file));
                TextView state = view.findViewById(R.id.item_state);
                state.setText(entry.isRunning() ? R.string.apps_running : R.string.apps_installed);
                int stateColor = entry.isRunning()
                        ? activity.getColor(R.color.thothdock_state_running)
                        : activity.getColor(R.color.thothdock_state_stopped);
                state.setTextColor(stateColor);
                View dot = view.findViewById(R.id.item_dot);
                // mutate gives this dot its own drawable state, so the color filter does not tint
                // other views built from the same resource.
                Drawable background = dot.getBackground().mutate();
                background.setColorFilter(stateColor, PorterDuff.Mode.SRC_IN);
                dot.setBackground(background);
                TextView ports = view.findViewById(R.id.item_ports);
                // Ports are shown only while the app runs, though their text is set either way.
                ports.setVisibility(entry.isRunning() ? View.VISIBLE : View.GONE);
                ports.setText(TextUtils.join("   ", entry.ports));
                // The busy key is "app:" plus image, colon and tag, e.g. "app:img:1.0"; while it
                // is present both run/stop and remove are disabled.
                boolean blocked = activity.busyIds.contains("app:" + entry.image + ":" + entry.tag);
                Button start = view.findViewById(R.id.btn_toggle);
                start.setText(entry.isRunning() ? R.string.apps_stop : R.string.apps_run);
                start.setEnabled(!blocked);
                // action codes: 0 toggle, 1 remove
                start.setOnClickListener(new AppClickListener(this, entry, (byte) 0));
                // App rows offer no restart, logs or shell, so those buttons of the shared layout
                // are hidden.
                view.findViewById(R.id.btn_restart).setVisibility(View.GONE);
                view.findViewById(R.id.btn_logs).setVisibility(View.GONE);
                view.findViewById(R.id.btn_shell).setVisibility(View.GONE);
                Button remove = view.findViewById(R.id.btn_delete);
                remove.setText(R.string.apps_remove);
                remove.setEnabled(!blocked);
                remove.setOnClickListener(new AppClickListener(this, entry, (byte) 1));
                return view;
            }
            case 1: {
                View view = recycled != null ? recycled : LayoutInflater.from(activity).inflate(R.layout.panel_content, parent, false);
                WebPanelController panel = activity.webPanel;
                // A recycled view that is already the panel's bound root only needs refreshing;
                // any other view is bound from scratch, replacing the panel's earlier widget
                // references.
                if (view == panel.root) {
                    panel.refresh();
                } else {
                    // first time this view is shown: bind all panel widgets
                    panel.root = view;
                    panel.dot = view.findViewById(R.id.panel_dot);
                    panel.stateText = view.findViewById(R.id.panel_state);
                    panel.stateDetailText = view.findViewById(R.id.panel_state_detail);
                    panel.problemText = view.findViewById(R.id.panel_problem);
                    panel.toggleButton = view.findViewById(R.id.panel_toggle);
                    panel.modeGroup = view.findViewById(R.id.panel_mode);
                    panel.localMode = view.findViewById(R.id.mode_local);
                    panel.wifiMode = view.findViewById(R.id.mode_wifi);
                    panel.wifiDetailText = view.findViewById(R.id.mode_wifi_detail);
                    panel.wifiWarningText = view.findViewById(R.id.panel_wifi_warning);
                    panel.connectView = view.findViewById(R.id.panel_connect);
                    panel.urlText = view.findViewById(R.id.panel_url);
                    panel.codeText = view.findViewById(R.id.panel_code);
                    panel.codeStateText = view.findViewById(R.id.panel_code_state);
                    panel.fingerprintText = view.findViewById(R.id.panel_fingerprint);
                    panel.newCodeButton = view.findViewById(R.id.panel_new_code);
                    panel.disconnectAllButton = view.findViewById(R.id.panel_disconnect_all);
                    ((TextView) view.findViewById(R.id.panel_help)).setText(R.string.panel_help);
                    // restoring the saved mode must not trigger the change listener's work
                    panel.updatingMode = true;
                    // Only a stored mode of exactly "wifi" checks the wifi option; a missing value
                    // defaults to "local", and any other value also selects local.
                    panel.modeGroup.check("wifi"
                            .equals(panel.host.context.getSharedPreferences("thothdock_web_panel", Context.MODE_PRIVATE).getString("mode", "local"))
                            ? R.id.mode_wifi : R.id.mode_local);
                    panel.updatingMode = false;
                    panel.modeGroup.setOnCheckedChangeListener(new PanelModeListener(panel));
                    // All panel buttons share one listener class, told apart by the byte: 0
                    // toggle, 1 new code, 2 disconnect all, 3 copy URL, 4 copy fingerprint, 5
                    // open.
                    panel.toggleButton.setOnClickListener(new PanelClickListener(panel, (byte) 0));
                    panel.newCodeButton.setOnClickListener(new PanelClickListener(panel, (byte) 1));
                    panel.disconnectAllButton.setOnClickListener(new PanelClickListener(panel, (byte) 2));
                    view.findViewById(R.id.panel_copy_url).setOnClickListener(new PanelClickListener(panel, (byte) 3));
                    view.findViewById(R.id.panel_copy_fingerprint).setOnClickListener(new PanelClickListener(panel, (byte) 4));
                    view.findViewById(R.id.panel_open).setOnClickListener(new PanelClickListener(panel, (byte) 5));
                    // refresh runs last, once every widget field has been assigned.
                    panel.refresh();
                }
                return view;
            }
            default: {
                View view = recycled != null ? recycled : LayoutInflater.from(activity).inflate(R.layout.item_container, parent, false);
                ContainerInfo entry = (ContainerInfo) activity.containers.get(position);
                ((TextView) view.findViewById(R.id.item_name)).setText(entry.name);
                String stateName = entry.state;
                ((TextView) view.findViewById(R.id.item_image)).setText(entry.image);
                ((TextView) view.findViewById(R.id.item_status)).setText(entry.status);
                TextView state = view.findViewById(R.id.item_state);
                state.setText(stateName);
                int stateColor;
                // The state string picks the color: running, exited and created map to their own
                // colors, and any other value, e.g. "paused", falls to the error color.
                switch (stateName) {
                    case "running": stateColor = activity.getColor(R.color.thothdock_state_running); break;
                    case "exited": stateColor = activity.getColor(R.color.thothdock_state_exited); break;
                    case "created": stateColor = activity.getColor(R.color.thothdock_state_stopped); break;
                    default: stateColor = activity.getColor(R.color.thothdock_state_error); break;
                }
                state.setTextColor(stateColor);
                View dot = view.findViewById(R.id.item_dot);
                Drawable background = dot.getBackground().mutate();
                background.setColorFilter(stateColor, PorterDuff.Mode.SRC_IN);
                dot.setBackground(background);
                TextView ports = view.findViewById(R.id.item_ports);
                // Unlike app rows, visibility here depends on whether the container has ports, not
                // on its state; an empty list hides the line.
                if (entry.ports.isEmpty()) {
                    ports.setVisibility(View.GONE);
                } else {
                    ports.setVisibility(View.VISIBLE);
                    ports.setText(TextUtils.join("   ", entry.ports));
                }

                // Container busy keys are the bare container id, without the app prefix.
                boolean blocked = activity.busyIds.contains(entry.id);
                Button start = view.findViewById(R.id.btn_toggle);
                // Only the exact state "running" offers stop; every other state, including unknown
                // ones, offers start.
                start.setText("running".equals(stateName) ? R.string.containers_stop : R.string.containers_start);
                start.setEnabled(!blocked);
                // action codes: 0 start/stop, 1 restart, 2 logs, 3 shell, 4 delete
                start.setOnClickListener(new ContainerClickListener(this, entry, (byte) 0));
                View restart = view.findViewById(R.id.btn_restart);
                restart.setVisibility(View.VISIBLE);
                restart.setEnabled(!blocked);
                restart.setOnClickListener(new ContainerClickListener(this, entry, (byte) 1));
                // The logs button is not disabled while the container is busy, unlike start,
                // restart and delete.
                view.findViewById(R.id.btn_logs).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_logs).setOnClickListener(new ContainerClickListener(this, entry, (byte) 2));
                View shell = view.findViewById(R.id.btn_shell);
                // The shell button appears only for a running container and, like logs, stays
                // enabled while busy.
                shell.setVisibility("running".equals(stateName) ? View.VISIBLE : View.GONE);
                shell.setOnClickListener(new ContainerClickListener(this, entry, (byte) 3));
                Button remove = view.findViewById(R.id.btn_delete);
                remove.setText(R.string.containers_delete);
                remove.setEnabled(!blocked);
                remove.setOnClickListener(new ContainerClickListener(this, entry, (byte) 4));
                return view;
            }
        }
    }
}
