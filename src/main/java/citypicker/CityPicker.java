/*
 * Loads the region tree from the cached "p2pcity.json" text and hands it to RegionDialog, which
 * shows it as three lists. The picked province, city and district objects are turned into
 * P2PAddress beans for the registered listener. Callers can check isDataReady before showPicker.
 * It is false both when the cached text is null and when its "data" array is empty.
 */
package citypicker;

import android.content.Context;

import com.calnotro.facai.bean.P2PAddress;
import com.calnotro.facai.utils.CacheFileUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Region picker of the loan forms over the cached P2PAddressParams answer "p2pcity.json"
 * ({data: [{code, name, children}]}).
 */
public class CityPicker extends RegionDialog {

    public interface OnCityItemClickListener {
        void onSelected(P2PAddress... citySelected);
    }

    private final JsonArray regions;
    private OnCityItemClickListener listener;

    public CityPicker(Context context) {
        this(context, readRegions(context));
    }

    private CityPicker(Context context, JsonArray regions) {
        super(context, regions);
        this.regions = regions;
    }

    /**
     * Gives null when the cached text is null; RegionDialog's fill then shows an empty first list
     * instead of failing.
     */
    private static JsonArray readRegions(Context context) {
        String text = CacheFileUtils.readString(context, "p2pcity.json");
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("data");
    }

    public boolean isDataReady() {
        return regions != null && regions.size() > 0;
    }

    public void showPicker() {
        show();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each picked JsonObject is written back to a JSON string and parsed as a P2PAddress. The
     * province, city, district order of the array is kept. Nothing is converted when no listener
     * is set.
     */
    @Override
    void onPicked(JsonObject[] items) {
        if (listener == null) return;
        P2PAddress[] addresses = new P2PAddress[items.length];
        for (int i = 0; i < items.length; i++) addresses[i] = JsonUtils.fromJson(items[i].toString(), P2PAddress.class);
        listener.onSelected(addresses);
    }
}
