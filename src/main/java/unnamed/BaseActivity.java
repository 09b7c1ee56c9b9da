/*
 * An AppCompat activity whose screen sets its own Toolbar as the action bar.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    public final void setSupportToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** The action bar, or null when the screen has none. */
    public final ActionBar getSupportActionBarCompat() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
