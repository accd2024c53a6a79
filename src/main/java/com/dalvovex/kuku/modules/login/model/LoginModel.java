/*
 * Each login call builds a query path, and request runs it on a new thread with HttpURLConnection
 * against ApiConfig's base URL. A 200 answer is parsed as JSON, its sid and tid are committed to
 * the cookie preferences that AppInfo reads, and the JSON object goes to onSuccess. Any other
 * status, an I/O error or a bad body goes to onFailure. answer posts the callback to the main
 * looper, so callers may touch views from it.
 */
package com.dalvovex.kuku.modules.login.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalvovex.kuku.MyApplication;
import com.dalvovex.kuku.base.callback.RequestCallback;
import com.dalvovex.kuku.network.api.config.ApiConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

//登录：向平台服务器换取会话，并保存为 dalvovex_sid / dalvovex_tid
public class LoginModel {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoginModel(int type) {
    }

    public void loginByWechat(String code, String appId, RequestCallback<Object> callback) {
        // Uri.encode percent-escapes each value, so a code containing & or = stays a single
        // parameter.
        request("/login/wechat?code=" + Uri.encode(code) + "&appId=" + Uri.encode(appId), callback);
    }

    public void loginByQq(String openId, String accessToken, int expires, String appId, RequestCallback<Object> callback) {
        request("/login/qq?openid=" + Uri.encode(openId) + "&access_token=" + Uri.encode(accessToken)
                + "&expires_in=" + expires + "&appId=" + Uri.encode(appId), callback);
    }

    private void request(final String path, final RequestCallback<Object> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before a response code is read, for example
                // when no server is listening; that -1 is what onFailure receives.
                int status = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    status = connection.getResponseCode();
                    // getInputStream throws on error statuses, so the error body is read from
                    // getErrorStream instead.
                    InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
                    // The \\A delimiter makes next() return the whole stream as one token. An
                    // empty body makes it throw, which ends in onFailure.
                    String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    if (status != 200) {
                        answer(callback, status, null, body);
                        return;
                    }
                    // getString throws if sid or tid is missing, so a 200 without both reaches
                    // onFailure with status 200 and nothing saved.
                    JSONObject session = new JSONObject(body);
                    // commit writes synchronously before the callback is posted, so onSuccess
                    // already sees the new session in the preferences and in AppInfo's tag.
                    MyApplication.getContext().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit()
                            .putString("dalvovex_sid", session.getString("sid"))
                            .putString("dalvovex_tid", session.getString("tid"))
                            .commit();
                    answer(callback, status, session, null);
                } catch (Exception e) {
                    answer(callback, status, null, e.toString());
                }
            }
        }).start();
    }

    /**
     * Success is decided by data alone: request passes the session object only on success and null
     * on every failure path.
     */
    private void answer(final RequestCallback<Object> callback, final int status, final Object data, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callback.onSuccess(status, data);
                } else {
                    callback.onFailure(status, msg);
                }
            }
        });
    }
}
