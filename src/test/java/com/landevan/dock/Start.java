/*
 * Test helpers for the containers screen, plus a test that prints what each tab shows. install
 * copies stubs/docker into the app's data folder and writes tab-separated state files for
 * containers, logs, images, volumes and apps. settle polls a condition while running queued
 * main-thread tasks. print walks a view tree and turns visible text into lines. show uses all
 * three on every tab chip and writes the output to stdout, with no assertions.
 */
package com.landevan.dock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppContext;

/** Starts ContainersActivity against the engine stand-in of stubs/ and prints each tab. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Puts stubs/docker where EngineApi looks and fills its state; returns the state folder. */
    public static Path install() throws Exception {
        // Paths hang off AppContext.instance.dataDir, so each Robolectric run gets a fresh tree.
        Path root = AppContext.instance.dataDir.toPath().resolve("debian");
        Path docker = root.resolve("usr/bin/docker");
        Files.createDirectories(docker.getParent());
        // Files.copy without REPLACE_EXISTING throws if the target exists, so install runs once
        // per test.
        Files.copy(Paths.get("stubs/docker"), docker);
        docker.toFile().setExecutable(true);
        Path state = root.resolve("var/lib/docker");
        Files.createDirectories(state.resolve("containers"));
        Files.createDirectories(state.resolve("logs"));
        // The empty up file marks the engine as running; tests delete it to take the engine down.
        Files.writeString(state.resolve("up"), "");
        // Fields are id, image, state and ports; db has an empty ports field.
        Files.writeString(state.resolve("containers/web"), "c1\tnginx:1.25\trunning\t8080->80/tcp\n");
        Files.writeString(state.resolve("containers/db"), "c2\tpostgres:16\texited\t\n");
        Files.writeString(state.resolve("logs/web"), "start\n");
        Files.writeString(state.resolve("images"), "nginx:1.25\t187MB\npostgres:16\t432MB\n");
        Files.writeString(state.resolve("volumes"), "pgdata\tlocal\n");
        // Nine fields per line; the second version's fourth field is empty.
        Files.writeString(state.resolve("apps"), "Shop\t1.0\tshop.yml\tr2\tshop\t2048000\tweb shop\t8081/tcp\tstopped\n"
                + "Shop\t2.0\tshop.yml\t\tshop\t2100000\tweb shop\t8081/tcp\trunning\n");
        return state;
    }

    /** Runs the main thread's tasks until done, while the engine's threads work. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, before it returns without failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs callbacks that worker threads posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void print(View view, StringBuilder out) {
        // An invisible group is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Buttons print inline in brackets, such as "[Stop] "; other text views print one per
            // line.
            out.append(view instanceof android.widget.Button ? "[" : "").append(((TextView) view).getText())
                    .append(view instanceof android.widget.Button ? "] " : "\n");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void show() throws Exception {
        install();
        ContainersActivity activity = Robolectric.buildActivity(ContainersActivity.class).setup().get();
        for (int tab = 0; tab < activity.tabChips.length; tab++) {
            activity.tabChips[tab].performClick();
            settle(() -> activity.engineStatus != null && !activity.refreshing.get());
            StringBuilder out = new StringBuilder("\n==== ").append(activity.getSupportActionBar().getTitle()).append(" ====\n");
            // A fixed 1080 by 6000 measure and layout makes the ListView create its row views
            // before they are printed.
            activity.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            activity.listView.layout(0, 0, 1080, 6000);
            print(activity.listView, out);
            System.out.println(out);
        }
    }
}
