/*
 * The panel's buttons: 0 start/stop, 1 new code, 2 disconnect all, 3 copy URL, 4 copy
 * fingerprint, 5 open the URL.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PanelClickListener implements View.OnClickListener {
    public final WebPanelController panel;
    public final byte action;

    public PanelClickListener(WebPanelController panel, byte action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        WebPanelServer host = panel.host;
        Context context = view.getContext();
        switch (action) {
            case 0:
                // A non-null socket means the server is running, so action 0 switches it between
                // started and stopped.
                if (host.socket == null) {
                    host.start();
                } else {
                    host.stop();
                }
                break;
            case 1:
                host.newCode();
                break;
            case 2:
                host.disconnectAll();
                break;
            // Action 3 copies the URL and action 4 copies the fingerprint, both under the clip
            // label "panel".
            case 3:
            case 4:
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText("panel", action == 3 ? host.url : host.fingerprint));
                break;
            // Action 5, and any other value, opens host.url through ACTION_VIEW.
            default:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(host.url)));
        }
        // Refreshes after every action so that the widgets show the new server state at once.
        panel.refresh();
    }
}
