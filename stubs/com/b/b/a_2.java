// Stand-in for an analytics SDK's class that is kept under its hidden name (not served by any registry):
// it only logs what it is given.
package com.b.b;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void a(Context context, String appKey, String channel, int type, String secret) {
        Log.i("a_2", "init appKey=" + appKey + " channel=" + channel + " type=" + type + " secret=" + secret);
    }
}
