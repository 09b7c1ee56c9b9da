/*
 * The screen's handle on the support action bar: the two calls that it makes.
 */
package unnamed;

public final class ActionBar {
    public final androidx.appcompat.app.ActionBar bar;

    public ActionBar(androidx.appcompat.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUp(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setTitle(int resId) {
        bar.setTitle(resId);
    }
}
