/*
 * Shows a popup listing where something may be used, built from one comma-separated range string.
 * The builder's create turns each "good@category" entry into a row of a SimpleAdapter list. That
 * list sits inside a CustomDialog whose width is three quarters of the screen. setRange must be
 * called before create, because create splits range directly.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RangeofUseDialog extends Dialog {
    public RangeofUseDialog(Context context) {
        super(context);
    }

    public RangeofUseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private String range;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialog create() {
            List<HashMap<String, String>> data = new ArrayList<>();
            // For example, "A@B,C" gives two rows: ("A", "[B]") and ("C", ""). An empty string
            // still gives one row whose good text is empty.
            String[] strs = range.split(",");
            for (String s : strs) {
                HashMap<String, String> map = new HashMap<>();
                String[] ss = s.split("@");
                // Only entries with exactly one "@" get a category; "a@b@c" splits into three
                // parts and shows just "a" with an empty category.
                if (ss.length == 2) {
                    map.put("good", ss[0]);
                    map.put("category", "[" + ss[1] + "]");
                } else {
                    map.put("good", ss[0]);
                    map.put("category", "");
                }
                data.add(map);
            }

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.CustomDialogTheme);
            View layout = inflater.inflate(R.layout.dialog_range_of_use, null, false);
            // The width is three quarters of the screen, and the height follows the content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // close the dialog on button click
            ((Button) layout.findViewById(R.id.btn_range_close))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // set the title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ListView lv_range = layout.findViewById(R.id.lv_range);
            // The list height is fixed at three fifths of the screen width, so long ranges scroll
            // inside the list.
            lv_range.getLayoutParams().height = ScreenUtils.getScreenWidth() * 3 / 5;
            SimpleAdapter simpleAdapter = new SimpleAdapter(context, data, R.layout.item_range_of_use,
                    new String[]{"good", "category"}, new int[]{R.id.tv_range_good, R.id.tv_category_text});
            lv_range.setAdapter(simpleAdapter);
            // This reuses the layout params that addContentView set on the layout, so the width of
            // three quarters of the screen carries over.
            dialog.setContentView(layout, layout.getLayoutParams());
            return dialog;
        }

        public Builder setRange(String range) {
            this.range = range;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
