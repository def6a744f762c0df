/*
 * Builds three equal-width ListViews, each half the screen height, and fills the first from the
 * given array. Each tap loads the tapped item's "children" into the next list and empties any list
 * beyond it. A tap on the last level passes a copy of the selection array to the subclass's
 * onPicked. Subclasses supply only onPicked.
 */
package citypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Three lists side by side (province, city, district) over a region tree of objects with "name"
 * and "children"; picking a district closes the dialog and hands over the three chosen objects.
 */
abstract class RegionDialog extends Dialog {
    private final ListView[] lists = new ListView[3];
    /**
     * Indexed by level. Re-picking a higher level leaves stale deeper entries, but the last level
     * can only be reached by tapping each list in turn, so each entry is overwritten before
     * onPicked.
     */
    private final JsonObject[] selected = new JsonObject[3];

    RegionDialog(Context context, JsonArray regions) {
        super(context);
        setTitle("选择地区");
        LinearLayout root = new LinearLayout(context);
        for (int i = 0; i < lists.length; i++) {
            final int level = i;
            lists[i] = new ListView(context);
            lists[i].setOnItemClickListener((parent, view, position, id) -> select(level, (JsonObject) parent.getItemAtPosition(position)));
            root.addView(lists[i], new LinearLayout.LayoutParams(0, context.getResources().getDisplayMetrics().heightPixels / 2, 1));
        }
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fill(0, regions);
    }

    /**
     * A null array gives an empty list; this happens for an item without "children" and for the
     * clearing calls from select. Each row shows the object's "name" string.
     */
    private void fill(int level, JsonArray items) {
        ArrayList<JsonObject> list = new ArrayList<>();
        if (items != null) {
            for (JsonElement e : items) list.add(e.getAsJsonObject());
        }
        lists[level].setAdapter(new ArrayAdapter<JsonObject>(getContext(), android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position).get("name").getAsString());
                return tv;
            }
        });
    }

    /**
     * Example: a tap on a province (level 0) fills the city list and the loop empties the district
     * list (i starts at 2). A tap on a city fills districts and the loop does not run.
     */
    private void select(int level, JsonObject item) {
        selected[level] = item;
        if (level < lists.length - 1) {
            fill(level + 1, item.getAsJsonArray("children"));
            for (int i = level + 2; i < lists.length; i++) fill(i, null);
        } else {
            dismiss();
            // The clone keeps the passed array apart from later taps if the same dialog is shown
            // again.
            onPicked(selected.clone());
        }
    }

    abstract void onPicked(JsonObject[] items);
}
