/*
 * Shows a container engine's state as one list screen with five tabs: containers, images, volumes,
 * apps and a web panel. A shared header carries the engine status, counts, hints and the tab
 * chips. Switching tabs swaps the list's adapter, saves and restores each tab's scroll position,
 * and refreshes the note and empty-state texts from engineStatus and the four item lists. Engine
 * reloads run one at a time on a single command thread, and per-container actions run on a thread
 * pool. A periodic refresh task and, on the panel tab, an EngineWatcher run only while the
 * activity is started.
 */
package com.landevan.dock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.landevan.debian.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppContext;
import unnamed.AppInfo;
import unnamed.BaseActivity;
import unnamed.ContainerInfo;
import unnamed.ContainerListAdapter;
import unnamed.EngineApi;
import unnamed.EngineInfo;
import unnamed.EngineRefreshJob;
import unnamed.EngineWatcher;
import unnamed.ItemActionJob;
import unnamed.PeriodicRefresh;
import unnamed.SimpleItemAdapter;
import unnamed.StartEngineClickListener;
import unnamed.TabClickListener;
import unnamed.TabUtils;
import unnamed.WebPanelController;

public class ContainersActivity extends BaseActivity {

    public static final int TAB_CONTAINERS = 0;

    /**
     * Main-thread handler; onStart posts the periodic refresh task here and onStop removes it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so engine reloads queued by refresh() run one after another and never
     * overlap.
     */
    public final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Item actions may run in parallel for different containers; busyIds stops a second action on
     * the same container.
     */
    public final ExecutorService workerPool = Executors.newCachedThreadPool();
    /**
     * Set by refresh() while a reload is submitted; compareAndSet keeps a second call from
     * queueing another reload.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean();
    public EngineApi engine;

    /** Ids of containers with an action in flight. */
    public final HashSet busyIds = new HashSet();

    /**
     * Item lists for the containers, images, volumes and apps tabs; the images and volumes
     * adapters are built over the images and volumes lists.
     */
    public final ArrayList containers = new ArrayList();
    public final ArrayList images = new ArrayList();
    public final ArrayList volumes = new ArrayList();
    public final ArrayList apps = new ArrayList();

    /**
     * First visible list position per tab, indexed by TabUtils.tabIndex, with one slot for each
     * tab id.
     */
    public final int[] scrollPositions = new int[TabUtils.tabIds(5).length];
    /**
     * Pixel offset of the first visible row per tab, paired with scrollPositions and indexed the
     * same way.
     */
    public final int[] scrollOffsets = new int[TabUtils.tabIds(5).length];

    public ListView listView;

    public ContainerListAdapter containersAdapter;
    public SimpleItemAdapter imagesAdapter;
    public SimpleItemAdapter volumesAdapter;
    public ContainerListAdapter appsAdapter;
    public ContainerListAdapter panelAdapter;

    public EngineWatcher watcher;
    public WebPanelController webPanel;

    public View headerView;
    public TextView engineStateView;
    public TextView engineDetailView;
    public TextView runningStatView;
    public TextView stoppedStatView;
    public TextView imagesStatView;
    public TextView volumesStatView;
    public TextView offlineHintView;
    public TextView pressureHintView;
    public Button startEngineButton;
    public TextView emptyView;
    public TextView tabNoteView;

    public EngineInfo engineStatus;
    /**
     * Tab id, not index; it starts at 1, and onCreate replaces it through showTab.
     */
    public int currentTab = 1;
    /**
     * True between onStart and onStop; switchTab checks it so the panel watcher never starts while
     * the activity is stopped.
     */
    public boolean started;

    /** Chip per tab, indexed by TabUtils.tabIndex(tab). */
    public final TextView[] tabChips = new TextView[TabUtils.tabIds(5).length];

    public final PeriodicRefresh refreshTask = new PeriodicRefresh(this, (byte) 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_containers);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppContext appContext = AppContext.instance;
        // An empty path is used when AppContext.instance is null.
        engine = new EngineApi(appContext == null ? "" : appContext.dataDir.getAbsolutePath(), (byte) 4);
        webPanel = new WebPanelController(this);
        watcher = new EngineWatcher(this);

        // The header is inflated without a parent and later added to the list, so it scrolls with
        // the rows.
        headerView = LayoutInflater.from(this)
                .inflate(R.layout.header_containers, null, false);
        engineStateView = headerView.findViewById(R.id.engine_state);
        engineDetailView = headerView.findViewById(R.id.engine_detail);
        runningStatView = headerView.findViewById(R.id.stat_running);
        stoppedStatView = headerView.findViewById(R.id.stat_stopped);
        imagesStatView = headerView.findViewById(R.id.stat_images);
        volumesStatView = headerView.findViewById(R.id.stat_volumes);
        tabChips[0] = headerView.findViewById(R.id.chip_containers);
        tabChips[1] = headerView.findViewById(R.id.chip_images);
        tabChips[2] = headerView.findViewById(R.id.chip_volumes);
        tabChips[3] = headerView.findViewById(R.id.chip_apps);
        tabChips[4] = headerView.findViewById(R.id.chip_panel);
        // Each chip gets a listener that carries its own tab id.
        for (int tab : TabUtils.tabIds(5)) {
            tabChips[TabUtils.tabIndex(tab)].setOnClickListener(
                    new TabClickListener(this, tab));
        }
        offlineHintView = headerView.findViewById(R.id.offline_hint);
        pressureHintView = headerView.findViewById(R.id.pressure_hint);
        startEngineButton = headerView.findViewById(R.id.start_engine);
        startEngineButton.setOnClickListener(new StartEngineClickListener(this, (byte) 1));
        emptyView = headerView.findViewById(R.id.containers_empty);
        tabNoteView = headerView.findViewById(R.id.tab_note);

        listView = findViewById(R.id.containers_list);
        // The header is added as a non-selectable item, so list positions count it as position 0.
        listView.addHeaderView(headerView, null, false);
        // One adapter per tab is built once; showTab only swaps which one the list uses.
        containersAdapter = new ContainerListAdapter(this, (byte) 2);
        imagesAdapter = new SimpleItemAdapter(this, images);
        volumesAdapter = new SimpleItemAdapter(this, volumes);
        appsAdapter = new ContainerListAdapter(this, (byte) 0);
        panelAdapter = new ContainerListAdapter(this, (byte) 1);

        // Restore tab and scroll state before the first display; saved state
        // takes precedence over the intent's tab.
        int startTab = TabUtils.parseTab(getIntent().getStringExtra("com.landevan.dock.extra.TAB"));
        if (savedInstanceState != null) {
            startTab = TabUtils.parseTab(savedInstanceState.getString("tab"));
            int[] restored = savedInstanceState.getIntArray("scrollPos");
            int[] restoredTops = savedInstanceState.getIntArray("scrollTop");
            // A saved array is copied only when its length matches the current tab count;
            // otherwise all offsets stay 0.
            if (restored != null && restored.length == scrollPositions.length) {
                System.arraycopy(restored, 0, scrollPositions, 0, restored.length);
            }
            if (restoredTops != null && restoredTops.length == scrollOffsets.length) {
                System.arraycopy(restoredTops, 0, scrollOffsets, 0, restoredTops.length);
            }
        }
        // Applies the chosen tab, which sets the adapter, the empty state and the restored scroll.
        showTab(startTab);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_containers, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts running jobs and drops queued ones, so no reload or action
        // outlives the activity.
        commandExecutor.shutdownNow();
        workerPool.shutdownNow();
        watcher.stop();
        // Clearing the callback keeps the watcher from calling back into the destroyed activity.
        watcher.callback = null;
        ExecutorService watcherExecutor = watcher.executor;
        if (watcherExecutor != null) {
            watcherExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The tab is stored by name and parsed back with TabUtils.parseTab in onCreate.
        super.onSaveInstanceState(outState);
        // Capture the live scroll of the visible tab before persisting it.
        saveScrollPosition();
        outState.putString("tab", TabUtils.tabName(currentTab));
        outState.putIntArray("scrollPos", scrollPositions);
        outState.putIntArray("scrollTop", scrollOffsets);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        String tab = intent.getStringExtra("com.landevan.dock.extra.TAB");
        // An intent without the tab extra leaves the current tab as it is.
        if (tab != null) {
            switchTab(TabUtils.parseTab(tab));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        // The web panel tab (5) is watched only while the activity is visible.
        if (currentTab == 5) {
            watcher.active = true;
            // addIfAbsent keeps the watcher from being registered twice on the source's listener
            // list when the activity starts again.
            watcher.source.listeners.addIfAbsent(watcher);
            watcher.start();
        }
        // Posts the refresh task at once when the screen becomes visible.
        mainHandler.post(refreshTask);
    }

    @Override
    public final void onStop() {
        started = false;
        // Removing the posted task stops the periodic refresh while the activity is stopped.
        mainHandler.removeCallbacks(refreshTask);
        watcher.stop();
        super.onStop();
    }

    /**
     * Runs an action for one container on the worker pool. The same container
     * cannot start a second action while its id is in busyIds.
     */
    public final void performItemAction(ContainerInfo item, String command, String label,
            int messageRes, int errorRes) {
        String id = item.id;
        // HashSet.add returns false when the id is already present, so a second action on a busy
        // container is dropped silently.
        if (!busyIds.add(id)) {
            return;
        }
        // Redraws the containers list after busyIds has changed.
        containersAdapter.notifyDataSetChanged();
        try {
        workerPool.execute(new ItemActionJob(this, command, label, messageRes, item, errorRes));
        } catch (RuntimeException e) {
            busyIds.remove(id);
        }
    }

    /** Reloads engine state on the command thread; ignored while a reload is running. */
    public final void refresh() {
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        try {
        // The flag passed to the job is true only when currentTab equals 4.
        commandExecutor.execute(new EngineRefreshJob(this, currentTab == 4, (byte) 0));
        } catch (RuntimeException e) {
            // Clears the guard if the job could not be submitted; otherwise every later refresh
            // would be ignored.
            refreshing.set(false);
        }
    }

    public final void openTerminal(String command) {
        // A null command shows an error toast and opens nothing.
        if (command == null) {
            Toast.makeText(this, R.string.apps_error_name, Toast.LENGTH_LONG).show();
            return;
        }
        // SINGLE_TOP together with REORDER_TO_FRONT brings an existing terminal activity to the
        // front instead of stacking a new one.
        startActivity(new Intent()
                .setClassName(getPackageName(), "com.landevan.TermActivity")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("com.landevan.dock.TERMINAL_INPUT", command));
    }

    /** Save the live scroll position for the tab we are about to leave. */
    public final void saveScrollPosition() {
        // getChildAt(0) is the first row on screen, not adapter item 0, and is null while nothing
        // is laid out.
        View first = listView.getChildAt(0);
        scrollPositions[TabUtils.tabIndex(currentTab)] = listView.getFirstVisiblePosition();
        // Pixel offset of the first row against the list's top padding; 0 when no rows.
        scrollOffsets[TabUtils.tabIndex(currentTab)] = first == null ? 0 : first.getTop() - listView.getPaddingTop();
    }

    public final void switchTab(int tab) {
        // Returning early on the same tab avoids restarting the watcher and resetting the scroll.
        if (tab == currentTab) {
            return;
        }
        // The scroll is saved before showTab, because showTab overwrites currentTab and the values
        // would otherwise go to the new tab's slot.
        saveScrollPosition();
        // The watcher is stopped on every switch and restarted below only for the panel tab.
        watcher.stop();
        showTab(tab);
        if (tab == 5 && started) {
            watcher.active = true;
            watcher.source.listeners.addIfAbsent(watcher);
            watcher.start();
        }
    }

    public final void updateEmptyState() {
        // engineUp is false both when no status has loaded yet and when the engine is not running.
        boolean engineUp = engineStatus != null && engineStatus.running;
        // Reset every exit so the notes can't strand when earlier branches
        // return; each branch re-shows what it fills.
        tabNoteView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // On the panel tab, with no status, or with the engine down, both texts stay hidden.
        if (currentTab == 5 || engineStatus == null || !engineUp) {
            return;
        }

        switch (TabUtils.tabIndex(currentTab)) {
        case 1:
            // The read-only hint is shown only when the list has items.
            tabNoteView.setText(engineStatus.imagesInfo.text
                    .concat(images.isEmpty() ? "" : "\n" + getString(R.string.list_readonly_hint)));
            tabNoteView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.images_empty);
            emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        case 2:
            tabNoteView.setText(engineStatus.volumesInfo.text
                    .concat(volumes.isEmpty() ? "" : "\n" + getString(R.string.list_readonly_hint)));
            tabNoteView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.volumes_empty);
            emptyView.setVisibility(volumes.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        case 3:
            // The apps tab leaves the switch and is handled below, because it depends on more of
            // the status.
            break;
        default:
            emptyView.setText(R.string.containers_empty);
            emptyView.setVisibility(containers.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }

        // Until apps data has arrived, both texts stay hidden.
        if (engineStatus.appsData == null) {
            return;
        }
        if (!engineStatus.appsSupported) {
            emptyView.setText(R.string.apps_unsupported);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Counts apps whose isRunning() is true; for example, 4 apps with 2 running pass 4,
        // engineStatus.appCount and 2 to the summary string.
        int runningApps = 0;
        for (Object app : apps) {
            if (((AppInfo) app).isRunning()) {
                runningApps++;
            }
        }
        tabNoteView.setText(getString(R.string.apps_summary, apps.size(), engineStatus.appCount, runningApps)
                + (apps.isEmpty() ? "" : "\n" + getString(R.string.apps_hint)));
        tabNoteView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.apps_empty);
        emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void showTab(int tab) {
        currentTab = tab;

        for (int t : TabUtils.tabIds(5)) {
            TextView chip = tabChips[TabUtils.tabIndex(t)];
            boolean selected = t == tab;
            // Exactly one chip, the one whose id equals tab, gets the selected background and
            // selected state.
            chip.setBackgroundResource(selected
                    ? R.drawable.thothdock_chip_selected
                    : R.drawable.thothdock_chip);
            chip.setSelected(selected);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int index = TabUtils.tabIndex(tab);
            actionBar.setTitle(index == 1 ? R.string.images_title
                    : index == 2 ? R.string.volumes_title
                    : index == 3 ? R.string.apps_title
                    : index == 4 ? R.string.web_panel
                    : R.string.containers);
        }

        // Any index other than 1 to 4 falls through to the containers adapter.
        switch (TabUtils.tabIndex(tab)) {
        case 1:
            listView.setAdapter(imagesAdapter);
            break;
        case 2:
            listView.setAdapter(volumesAdapter);
            break;
        case 3:
            listView.setAdapter(appsAdapter);
            // Fetch the apps data if the engine status has none yet.
            if (engineStatus != null && engineStatus.appsData == null) {
                refresh();
            }
            break;
        case 4:
            listView.setAdapter(panelAdapter);
            break;
        default:
            listView.setAdapter(containersAdapter);
        }

        // The empty state is set after the adapter swap, so it reflects the tab that is now shown.
        updateEmptyState();
        // Restore the target tab's saved first row and pixel offset.
        listView.setSelectionFromTop(scrollPositions[TabUtils.tabIndex(tab)], scrollOffsets[TabUtils.tabIndex(tab)]);
    }

}
