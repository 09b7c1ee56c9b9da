/*
 * Robolectric tests that drive ContainersActivity over the files written by Start.install and
 * check tab selection, summary text, engine start, row buttons, the terminal and the web panel's
 * HTTP sign-in. Each test calls open first, which installs the state, builds the activity for one
 * tab and waits for its first refresh. Row lookups, button clicks and file reads all act on that
 * same state folder, so a step's effects show up in later assertions. stopPanel clears the static
 * WebPanelServer.instance after every test, so a panel started in one test is not running when the
 * next begins.
 */
package com.landevan.dock;

import static com.landevan.dock.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landevan.TermActivity;
import com.landevan.debian.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.WebPanelServer;

@RunWith(RobolectricTestRunner.class)
public class ContainersActivityTest {
    ActivityController<ContainersActivity> controller;
    ContainersActivity activity;
    Path state;

    /**
     * Start.install copies stubs/docker without replacing an existing file, so open can run only
     * once per test.
     */
    ContainersActivity open(String tab) throws Exception {
        state = Start.install();
        controller = Robolectric.buildActivity(ContainersActivity.class,
                new Intent().putExtra("com.landevan.dock.extra.TAB", tab)).setup();
        activity = controller.get();
        loaded();
        return activity;
    }

    /**
     * settle returns silently after its 500 tries, so a refresh that never ends is caught only by
     * the assertions that follow.
     */
    void loaded() throws Exception {
        activity.refresh();
        settle(() -> !activity.refreshing.get());
    }

    /**
     * Adapter position 0 is skipped, so row(0) is the first item after it. With the installed
     * state, row(0) is db and row(1) is web on the containers tab.
     */
    View row(int position) {
        return activity.listView.getAdapter().getView(position + 1, null, activity.listView);
    }

    /**
     * Without this, a panel started by one test would keep its port and static instance into the
     * next test.
     */
    @After
    public void stopPanel() {
        if (WebPanelServer.instance != null) {
            WebPanelServer.instance.stop();
            WebPanelServer.instance = null;
        }
    }

    @Test
    public void tabsFollowChipsIntentAndSavedState() throws Exception {
        open("images");
        assertEquals("Images", activity.getSupportActionBar().getTitle());
        activity.tabChips[3].performClick();
        assertEquals("Apps", activity.getSupportActionBar().getTitle());
        assertTrue(activity.tabChips[3].isSelected());
        // The tab comes from the intent set before recreation: "volumes" gives currentTab 3.
        controller.newIntent(new Intent().putExtra("com.landevan.dock.extra.TAB", "volumes"));
        controller.recreate();
        activity = controller.get();
        assertEquals(3, activity.currentTab);
        // No recreate here, so the new intent itself must switch the tab. An unknown name such as
        // "nothing" falls back to tab 1.
        controller.newIntent(new Intent().putExtra("com.landevan.dock.extra.TAB", "nothing"));
        assertEquals(1, controller.get().currentTab);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshShowsTheEngineAndStartsItWhenDown() throws Exception {
        open("containers");
        // The installed state has web running and db exited, hence one of each.
        assertEquals("1 running", activity.runningStatView.getText().toString());
        assertEquals("1 stopped", activity.stoppedStatView.getText().toString());
        assertEquals("8080->80/tcp", ((TextView) row(1).findViewById(R.id.item_ports)).getText().toString());
        activity.switchTab(2);
        // The images file has two lines, so the note reads "2 images".
        assertEquals("2 images\nThis list is read-only.", activity.tabNoteView.getText().toString());
        activity.switchTab(4);
        settle(() -> activity.engineStatus.appsData != null);
        // Both apps lines share the name Shop and one is running: 2 versions, 1 app, 1 running.
        assertEquals("2 installed versions of 1 apps, 1 running\nRun or stop an app, or remove it.",
                activity.tabNoteView.getText().toString());
        // With the up marker gone, the next refresh is expected to show the offline hint and the
        // start button.
        Files.delete(state.resolve("up"));
        Files.delete(state.resolve("containers/db"));
        loaded();
        assertEquals(View.VISIBLE, activity.offlineHintView.getVisibility());
        activity.startEngineButton.performClick();
        settle(() -> activity.engineStatus.running);
        assertEquals(View.GONE, activity.startEngineButton.getVisibility());
    }

    @Test
    public void buttonsActOnTheEngineAndOpenTheTerminal() throws Exception {
        open("containers");
        row(1).findViewById(R.id.btn_toggle).performClick();
        // While web's id is in busyIds, its delete button stays disabled.
        assertFalse(row(1).findViewById(R.id.btn_delete).isEnabled());
        settle(() -> activity.busyIds.isEmpty() && "exited".equals(((unnamed.ContainerInfo) activity.containers.get(1)).state));
        assertTrue(Files.readString(state.resolve("containers/web")).contains("exited"));
        assertEquals("Stopped web", ShadowToast.getTextOfLatestToast());
        row(0).findViewById(R.id.btn_logs).performClick();
        Intent terminal = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), terminal.getComponent().getClassName());
        // The command ends with the quoted docker path followed by the container name, db for
        // row(0).
        assertTrue(terminal.getStringExtra("com.landevan.dock.TERMINAL_INPUT").endsWith("/docker' logs db"));
        activity.switchTab(4);
        settle(() -> !activity.apps.isEmpty());
        row(0).findViewById(R.id.btn_toggle).performClick();
        settle(() -> activity.busyIds.isEmpty());
        // Row 0 is Shop 1.0, stopped in the installed file; toggling it should rewrite its line to
        // end in running.
        assertTrue(Files.readString(state.resolve("apps")).split("\n")[0].endsWith("running"));
        // A name containing a space gives no terminal command.
        assertNull(activity.engine.terminalCommand("a b", true));
        activity.openTerminal(null);
        assertEquals(activity.getString(R.string.apps_error_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void terminalRunsTheCommandWithTypedInput() throws Exception {
        TermActivity term = Robolectric.buildActivity(TermActivity.class, new Intent()
                .putExtra("com.landevan.dock.TERMINAL_INPUT", "echo ready; read line; echo got $line")).setup().get();
        term.input.setText("hello");
        term.input.onEditorAction(0);
        settle(() -> term.output.getText().toString().contains("got hello"));
        // The command's own output and the typed line both reach the output view, in order.
        assertEquals("ready\ngot hello\n", term.output.getText().toString());
    }

    /**
     * Three modes. With a code, it posts "code=<code>" to url + "login" and returns the name=value
     * part of Set-Cookie, or the text "null" when no cookie is set. Otherwise it does a GET,
     * sending the cookie if one is given, and returns the body. Redirects are off so the login
     * response's headers are read directly.
     */
    String get(String url, String cookie, String code) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url + (code == null ? "" : "login")).openConnection();
        http.setInstanceFollowRedirects(false);
        if (cookie != null) {
            http.setRequestProperty("Cookie", cookie);
        }
        if (code != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(("code=" + code).getBytes(StandardCharsets.UTF_8));
            return String.valueOf(http.getHeaderField("Set-Cookie")).split(";")[0];
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void panelServesSignedInBrowsersAndKeepsItsMode() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that was free just now; it is stored
        // in the panel's prefs before the panel starts.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        open("panel");
        WebPanelServer host = activity.webPanel.host;
        host.prefs().edit().putInt("port", port).apply();
        View panel = row(0);
        panel.findViewById(R.id.panel_toggle).performClick();
        String url = "http://127.0.0.1:" + port + "/";
        assertEquals(url, activity.webPanel.urlText.getText().toString());
        assertTrue(get(url, null, null).contains("name=code"));
        // A wrong code sets no cookie, so get returns "null".
        assertEquals("null", get(url, null, "000000x"));
        String cookie = get(url, null, host.code);
        String page = get(url, cookie, null);
        assertTrue(page.contains("<td>web<td>running") && page.contains(host.fingerprint));
        String code = host.code;
        panel.findViewById(R.id.panel_new_code).performClick();
        assertFalse(code.equals(activity.webPanel.codeText.getText().toString()));
        panel.findViewById(R.id.panel_disconnect_all).performClick();
        // After disconnect-all, the old cookie gets the sign-in form again.
        assertTrue(get(url, cookie, null).contains("name=code"));
        panel.findViewById(R.id.panel_copy_url).performClick();
        assertEquals(url, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        panel.findViewById(R.id.panel_open).performClick();
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.webPanel.wifiMode.setChecked(true);
        assertEquals(activity.getString(R.string.panel_no_wifi), activity.webPanel.problemText.getText().toString());
        controller.recreate();
        activity = controller.get();
        // Wi-Fi mode chosen before recreation is still checked afterwards.
        assertTrue(((android.widget.RadioButton) row(0).findViewById(R.id.mode_wifi)).isChecked());
    }
}
