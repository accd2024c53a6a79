/*
 * Reads the server root from the base_url string resource; LoginModel puts it in front of its
 * request paths.
 */
package com.dalvovex.kuku.network.api.config;

import com.dalvovex.kuku.MyApplication;
import com.dalvovex.kuku.haotianchuanshuo.R;

public class ApiConfig {
    public static String getBaseUrl() {
        return MyApplication.getContext().getString(R.string.base_url);
    }
}
