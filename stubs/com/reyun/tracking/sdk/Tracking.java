// Stand-in for the Reyun Tracking analytics SDK (not served by any registry): it only logs what it is given.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i("Tracking", "init appKey=" + appKey + " channel=" + channelId);
    }
}
