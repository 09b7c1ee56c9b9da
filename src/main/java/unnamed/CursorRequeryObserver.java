/*
 * Keeps a CursorHolder's cursor current: on each content change, self notifications included, it
 * requeries the cursor when autoRequery is set and the cursor is open, storing requery's result in
 * dataValid.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public final class CursorRequeryObserver extends ContentObserver {
    public final CursorHolder owner;

    /**
     * new Handler() binds to the calling thread's Looper, so onChange runs on that thread, which
     * must have one.
     */
    public CursorRequeryObserver(CursorHolder owner) {
        super(new Handler());
        this.owner = owner;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (this.owner.autoRequery) {
            Cursor cursor = this.owner.cursor;
            if (cursor != null && !cursor.isClosed()) {
                this.owner.dataValid = cursor.requery();
            }
        }
    }
}
