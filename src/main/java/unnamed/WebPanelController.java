/* The panel row's widgets and refresh(), which shows the web panel server (host) in them. */
package unnamed;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landevan.debian.R;
import com.landevan.dock.ContainersActivity;

import java.net.InetAddress;

/**
 * The controller is Runnable so that it can serve as EngineWatcher's callback, which gets posted
 * to the main thread.
 */
public final class WebPanelController implements Runnable {
    public final ContainersActivity activity;
    public final WebPanelServer host;
    /**
     * root stays null until the widgets are bound, and refresh does nothing before that.
     */
    public View root;
    public View dot;
    public TextView stateText;
    public TextView stateDetailText;
    public TextView problemText;
    public Button toggleButton;
    public RadioGroup modeGroup;
    public RadioButton localMode;
    public RadioButton wifiMode;
    public TextView wifiDetailText;
    public TextView wifiWarningText;
    public View connectView;
    public TextView urlText;
    public TextView codeText;
    public TextView codeStateText;
    public TextView fingerprintText;
    public Button newCodeButton;
    public Button disconnectAllButton;
    /**
     * This flag is set while code changes the radio selection, so PanelModeListener ignores those
     * changes.
     */
    public boolean updatingMode;

    public WebPanelController(ContainersActivity activity) {
        this.activity = activity;
        // Every controller shares the one server for the process and gives it this activity's
        // engine.
        host = WebPanelServer.get(activity);
        host.engine = activity.engine;
    }

    @Override
    public void run() {
        refresh();
    }

    public void refresh() {
        if (root == null) {
            return;
        }
        // A non-null socket is the sign of a running server throughout this method.
        boolean running = host.socket != null;
        int color = activity.getColor(running ? R.color.thothdock_state_running : R.color.thothdock_state_stopped);
        // mutate keeps the color filter on this dot's own drawable, so other views that share the
        // same background are not tinted.
        dot.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        stateText.setText(running ? R.string.panel_running : R.string.panel_stopped);
        stateDetailText.setText(running ? host.url : "");
        problemText.setText(host.problem);
        // A null problem hides the line; any other value shows it.
        problemText.setVisibility(host.problem == null ? View.GONE : View.VISIBLE);
        toggleButton.setText(running ? R.string.panel_stop : R.string.panel_start);
        // The Wi-Fi address is shown whichever mode is chosen.
        InetAddress wifi = WebPanelServer.wifiAddress();
        wifiDetailText.setText(wifi == null ? activity.getString(R.string.panel_no_wifi) : wifi.getHostAddress());
        // The warning is tied to the Wi-Fi radio being checked, not to the server running.
        wifiWarningText.setVisibility(wifiMode.isChecked() ? View.VISIBLE : View.GONE);
        connectView.setVisibility(running ? View.VISIBLE : View.GONE);
        urlText.setText(host.url);
        codeText.setText(host.code);
        // Shows how many browser sessions are signed in.
        codeStateText.setText(activity.getString(R.string.panel_sessions, host.sessions.size()));
        fingerprintText.setText(host.fingerprint);
        // Disconnect all can only be pressed while at least one session exists.
        disconnectAllButton.setEnabled(!host.sessions.isEmpty());
    }
}
