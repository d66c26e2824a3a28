/*
 * Reads the "trip_config" setting as JSON, parses it into a TripConfig and keeps the first
 * non-null result in a static field, which later calls return without reading settings again. A
 * parse failure is logged and a default config is built on every such call.
 */
package com.bytedance.caijing.sdk.biz.settings;

import com.android.ttcjpaysdk.base.json.CJPayJsonParser;
import com.android.ttcjpaysdk.base.ktextension.ICJTag;
import com.android.ttcjpaysdk.base.ktextension.ICJTagKt;
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CJTripSettings implements ICJTag {
    public static final CJTripSettings instance = new CJTripSettings();
    /**
     * Null until a parse yields a non-null config.
     */
    public static TripConfig cachedConfig = null;

    public static TripConfig getTripConfig() {
        TripConfig tripConfig = cachedConfig;
        if (tripConfig != null) {
            return tripConfig;
        }
        try {
            String settingString = CJPaySettingsManager.getInstance().getSettingsInfo("trip_config");
            JSONObject json = new JSONObject(settingString);
            cachedConfig = CJPayJsonParser.fromJson(json, TripConfig.class);
        } catch (Exception e) {
            // A missing, null or malformed setting string ends here, leaving cachedConfig as it
            // was.
            ICJTagKt.e(instance, "", e);
        }

        TripConfig parsedConfig = cachedConfig;
        // The default is returned without being cached, so parsing is retried on the next call
        if (parsedConfig == null) {
            // Defaults: prefetch off with an empty list and 2 * 60 * 1000 = 120000 ms, then 2000
            // ms, and the side bar config enabled with an empty string.
            return new TripConfig(
                    new TripConfig.PrefetchConfig(false, new ArrayList<String>(), 2L * 60L * 1000L),
                    2 * 1000L,
                    new TripConfig.SideBarConfig(true, "")
            );
        }
        return parsedConfig;
    }

    @Override
    public final String CJTag() {
        return "CJTripSettings";
    }
}
