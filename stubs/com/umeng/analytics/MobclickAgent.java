// Stand-in for Umeng analytics: counts events.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobclickAgent {
    private static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static void onEvent(Context context, String eventId) {
        // Only logged here; Umeng's SDK reports the event.
        Log.i("MobclickAgent", eventId + ": " + counts.merge(eventId, 1, Integer::sum));
    }

    public static int getCount(String eventId) {
        return counts.getOrDefault(eventId, 0);
    }
}
