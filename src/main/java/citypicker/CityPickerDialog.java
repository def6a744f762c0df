/*
 * Reads the bundled region.json asset as a JSON array and feeds it to RegionDialog. The three
 * picked objects are mapped into PcdItem beans for the listener set through
 * setOnCityItemClickListener. The steps are the same as in CityPicker, but over a different source
 * and bean type.
 */
package citypicker;

import android.content.Context;

import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Region picker over the bundled assets/region.json ([{id, name, children}]).
 */
public class CityPickerDialog extends RegionDialog {

    public interface OnCitySelectedListener {
        void onSelected(PcdItem... items);
    }

    private OnCitySelectedListener listener;

    public CityPickerDialog(Context context) {
        super(context, readRegions(context));
    }

    /**
     * The asset is read as UTF-8, and try-with-resources closes the reader. An IOException is
     * rethrown as IllegalStateException, so the constructor fails instead of showing an empty
     * picker.
     */
    private static JsonArray readRegions(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("region.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnCityItemClickListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener the pick is dropped. Otherwise each object is re-serialized and parsed as
     * a PcdItem, in level order.
     */
    @Override
    void onPicked(JsonObject[] items) {
        if (listener == null) return;
        PcdItem[] pcd = new PcdItem[items.length];
        for (int i = 0; i < items.length; i++) pcd[i] = JsonUtils.fromJson(items[i].toString(), PcdItem.class);
        listener.onSelected(pcd);
    }
}
