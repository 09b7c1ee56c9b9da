/*
 * A tab chip: switches the screen to its tab.
 */
package unnamed;

import android.view.View;

import com.landevan.dock.ContainersActivity;

/**
 * There is one listener per tab chip, and tab holds that chip's id 1..5 from TabUtils, passed
 * unchanged to switchTab.
 */
public final class TabClickListener implements View.OnClickListener {
    public final ContainersActivity activity;
    public final int tab;

    public TabClickListener(ContainersActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        activity.switchTab(tab);
    }
}
