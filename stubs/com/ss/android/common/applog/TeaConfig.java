// Stand-in for the TeaAgent analytics SDK's config (not served by any registry).
package com.ss.android.common.applog;

public class TeaConfig {
    String appName;
    String channel;
    int aid;

    @Override
    public String toString() {
        return "appName=" + appName + " channel=" + channel + " aid=" + aid;
    }
}
