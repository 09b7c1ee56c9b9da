/*
 * Stores the chosen panel mode ("local" or "wifi") and restarts a running server in it.
 */
package unnamed;

import android.widget.RadioGroup;

import com.landevan.debian.R;

public final class PanelModeListener implements RadioGroup.OnCheckedChangeListener {
    public final WebPanelController panel;

    public PanelModeListener(WebPanelController panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (panel.updatingMode) {
            return;
        }
        WebPanelServer host = panel.host;
        host.prefs().edit().putString("mode", checkedId == R.id.mode_wifi ? "wifi" : "local").apply();
        if (host.socket != null) {
            host.stop();
            host.start();
        }
        panel.refresh();
    }
}
