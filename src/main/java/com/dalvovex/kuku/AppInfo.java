/*
 * Builds the tag that goes at the end of WebView User-Agent strings from the sid and tid that
 * LoginModel saves; a missing key leaves its part empty.
 */
package com.dalvovex.kuku;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfo {
    //User-Agent 末尾的标记，带上当前会话
    public static String getUserAgentTag() {
        SharedPreferences cookie = MyApplication.getContext().getSharedPreferences("cookie", Context.MODE_PRIVATE);
        return "KUKU_APP/" + cookie.getString("dalvovex_sid", "") + "/" + cookie.getString("dalvovex_tid", "");
    }
}
