/*
 * Parses the SDK config JSON into public fields: platforms in array order, each with a type, an
 * app id and a map from show type to ad unit id, plus an optional analytics key and secret.
 */
package com.raldalix.ad;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's config asset: platforms in priority order and the analytics account.
 */
public class SdkConfig {

    public List<Platform> platforms = new ArrayList<Platform>();
    public AnalyticsConfig analytics;

    public SdkConfig(JSONObject json) {
        JSONArray array = json.optJSONArray("platforms");
        // A missing "platforms" array leaves the list empty rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            platforms.add(new Platform(array.optJSONObject(i)));
        }
        JSONObject als = json.optJSONObject("analytics");
        // analytics stays null when the key is absent, and localAnaluticsConfig passes that null
        // on.
        if (als != null) {
            analytics = new AnalyticsConfig();
            // optString gives "" for a missing key, so key and secret are never null once
            // analytics exists.
            analytics.key = als.optString("key");
            analytics.secret = als.optString("secret");
        }
    }

    public static class Platform {
        public String type;
        public String app_id;
        public HashMap<String, KVObject> ad_ids = new HashMap<String, KVObject>();

        Platform(JSONObject json) {
            type = json.optString("type");
            app_id = json.optString("app_id");
            JSONObject ids = json.optJSONObject("ad_ids");
            if (ids != null) {
                // Each key of ad_ids is a show type; its value is read as a string and wrapped in
                // a KVObject.
                Iterator<String> keys = ids.keys();
                while (keys.hasNext()) {
                    KVObject kv = new KVObject();
                    String showType = keys.next();
                    kv.value = ids.optString(showType);
                    ad_ids.put(showType, kv);
                }
            }
        }
    }

    public static class KVObject {
        public String value;
    }

    public static class AnalyticsConfig {
        public String key;
        public String secret;
    }
}
