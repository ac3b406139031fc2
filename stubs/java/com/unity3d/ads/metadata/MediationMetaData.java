/** Stand-in for the Unity Ads SDK's mediation metadata: keeps the values and logs them on commit. */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MediationMetaData {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MediationMetaData(Context context) {
    }

    public void setName(String name) {
        values.put("mediation.name", name);
    }

    public void setVersion(String version) {
        values.put("mediation.version", version);
    }

    public void setOrdinal(int ordinal) {
        values.put("mediation.ordinal", ordinal);
    }

    public void commit() {
        Log.i("MediationMetaData", "commit " + values);
    }
}
