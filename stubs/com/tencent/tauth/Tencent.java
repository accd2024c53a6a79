// Stand-in for the QQ SDK's Tencent (not served by any registry): login asks the QQ app for an
// authorization and reads its answer, which comes back through the activity's onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 10100;
    public static final int RESULT_LOGIN = 11101;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.tauth.LOGIN").setPackage("com.tencent.mobileqq")
                .putExtra("appid", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed"));
        }
    }

    // QQ's answer itself (RESULT_LOGIN) is read by handleResultData; here only a login QQ ended without one
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || resultCode == RESULT_LOGIN) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        Intent answer = data == null ? new Intent() : data;
        String openId = answer.getStringExtra("openid");
        String accessToken = answer.getStringExtra("access_token");
        String expiresIn = answer.getStringExtra("expires_in");
        if (openId == null || accessToken == null || expiresIn == null) {
            listener.onError(new UiError(-2, "QQ's answer holds no login"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("openid", openId).put("access_token", accessToken)
                    .put("expires_in", expiresIn));
        } catch (org.json.JSONException e) {
            listener.onError(new UiError(-3, e.getMessage()));
        }
    }
}
