/** Stand-in for the Unity Ads SDK's player metadata: keeps the values and logs them on commit. */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlayerMetaData {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        values.put("player.server_id", serverId);
    }

    public void commit() {
        Log.i("PlayerMetaData", "commit " + values);
    }
}
