/*
 * Holds a cursor and keeps it current: a CursorRequeryObserver registered on the cursor requeries
 * it on each content change while autoRequery is set, and dataValid keeps requery's last result.
 */
package unnamed;

import android.database.Cursor;

public class CursorHolder {
    public boolean autoRequery;
    public Cursor cursor;
    public boolean dataValid;

    public CursorHolder(Cursor cursor, boolean autoRequery) {
        this.cursor = cursor;
        this.autoRequery = autoRequery;
        this.dataValid = cursor != null;
        if (cursor != null) {
            cursor.registerContentObserver(new CursorRequeryObserver(this));
        }
    }
}
