/*
 * Stands in for the app's full terminal: runs the TERMINAL_INPUT command through sh, shows what it
 * prints, and sends each line typed below it to the command's input.
 */
package com.landevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The activity is both the input line's editor listener and the body of the reader thread, and all
 * of them work on the same process field, which each call to start replaces.
 */
public class TermActivity extends Activity implements TextView.OnEditorActionListener, Runnable {
    public TextView output;
    public EditText input;
    public Process process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        input = new EditText(this);
        input.setSingleLine();
        input.setOnEditorActionListener(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(output);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Width -1 fills the row, and height 0 with weight 1 gives the scroll view all the height
        // the input line leaves, so the input stays at the bottom.
        layout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(input);
        setContentView(layout);
        start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent has to be stored first, because start reads the command extra from
        // getIntent(); without this the previous command would run again.
        setIntent(intent);
        // Destroying the old process closes its output stream, so the old reader thread's read
        // stops and that thread ends.
        process.destroy();
        output.setText("");
        start();
    }

    public void start() {
        try {
            // The error stream is merged into the stream the reader thread copies, so error
            // messages appear in the output as well.
            process = new ProcessBuilder("sh", "-c", getIntent().getStringExtra("com.landevan.dock.TERMINAL_INPUT"))
                    .redirectErrorStream(true).start();
            // Reading happens on its own thread because read blocks until the command prints
            // something.
            new Thread(this).start();
        } catch (IOException e) {
            output.setText(e.getMessage());
        }
    }

    /** Copies what the command prints into the output, on the main thread. */
    @Override
    public void run() {
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
                // Each chunk is its own captured string, and post makes the append happen on the
                // main thread, which is the only thread allowed to touch views.
                output.post(() -> output.append(text));
            }
        } catch (IOException e) {
            // The command ended or was replaced.
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        try {
            // The newline makes the command see a complete line, and flush sends it at once
            // instead of leaving it in a buffer.
            process.getOutputStream().write((input.getText() + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        } catch (IOException e) {
            // A failed write, for example after the command has exited, is shown in the output
            // instead.
            output.append(e.getMessage() + "\n");
        }
        input.setText("");
        // Returning true marks the action as handled, so the editor's default action does not also
        // run.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ends the command together with the screen so that it does not keep running afterwards.
        process.destroy();
        super.onDestroy();
    }
}
