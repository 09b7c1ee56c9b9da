/*
 * A read-only list of two-line rows (title and detail, as String[2]), read from the given list on
 * every call.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class SimpleItemAdapter extends BaseAdapter {
    public final Activity activity;
    /**
     * The list is not copied: each call reads it again, so a refill followed by
     * notifyDataSetChanged shows the new rows.
     */
    public final ArrayList list;

    public SimpleItemAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View recycled, ViewGroup parent) {
        // A recycled view can be reused as it is, because every view this adapter makes is
        // simple_list_item_2.
        View view = recycled != null ? recycled : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        // Each element must be a String[] with at least two entries, such as the rows
        // EngineApi.rows returns for images and volumes.
        String[] row = (String[]) list.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(row[0]);
        ((TextView) view.findViewById(android.R.id.text2)).setText(row[1]);
        return view;
    }
}
