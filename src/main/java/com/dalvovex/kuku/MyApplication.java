/*
 * Application subclass that stores itself in a static field for global Context access, creates and
 * registers the WeChat API once at process start, and reads per-flavor settings from string
 * resources. LoginModel, ApiConfig and AppInfo reach resources and preferences through getContext,
 * and WXEntryActivity uses the shared wxApi.
 */
package com.dalvovex.kuku;

import android.app.Application;
import android.content.Context;

import com.dalvovex.kuku.haotianchuanshuo.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    public static IWXAPI wxApi;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate; until then getInstance and getContext return null.
        instance = this;
        // Created and registered with the same resource-backed app id; the third argument asks the
        // SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, getWechatAppId(), true);
        wxApi.registerApp(getWechatAppId());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public String getFlavor() {
        return getString(R.string.flavor);
    }

    public String getChannel() {
        return getString(R.string.channel);
    }

    public String getGameId() {
        return getString(R.string.game_id);
    }

    public String getQqAppId() {
        return getString(R.string.qq_app_id);
    }

    public String getWechatAppId() {
        return getString(R.string.wechat_app_id);
    }
}
