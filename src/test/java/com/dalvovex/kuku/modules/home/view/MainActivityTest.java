/*
 * Robolectric tests that start MainActivity from the manifest's launcher intent, with a
 * PlatformServer listening on base_url's port. They drive its WebViews, WebView clients and
 * KUKU_APP_JS bridge directly, then check views, started intents, preferences, toasts and logs.
 * Login tests send real LoginModel requests to that server from a background thread, so they pump
 * the main looper while waiting for the result toast. start and stop give each test a fresh
 * activity and server.
 */
package com.dalvovex.kuku.modules.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovex.kuku.AppInfo;
import com.dalvovex.kuku.KukuJsInterface;
import com.dalvovex.kuku.haotianchuanshuo.R;
import com.dalvovex.kuku.haotianchuanshuo.wxapi.WXEntryActivity;
import com.dalvovex.kuku.network.api.config.ApiConfig;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

/**
 * DebuggingShadow replaces WebView's static setWebContentsDebuggingEnabled in every test of this
 * class, so the value MainActivity passes can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DebuggingShadow.class)
public class MainActivityTest {
    //记下 WebView 远程调试是否打开
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Null until the method is called; assertEquals(false, null) fails, so the first test also
         * fails if the call is never made.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView wv;

    //像 Android 一样启动：清单里的 Application，再由启动器 Intent 打开 MainActivity
    @Before
    public void start() throws Exception {
        // base_url must name an explicit port, because URI.getPort gives -1 otherwise and
        // InetSocketAddress rejects -1.
        server = PlatformServer.start(URI.create(ApiConfig.getBaseUrl()).getPort());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest's launcher entry is MainActivity before the activity is built from
        // that same intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() moves the activity through create, start, resume and visible, so everything
        // MainActivity does up to resume is finished before a test body runs.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        wv = activity.findViewById(R.id.wv);
        CookieSyncManager.createInstance(activity);
        // Drops intents started during setup, so getNextStartedActivity in a test sees only what
        // that test triggered.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.stop(0);
        //广播接收器在应用内的单例里，活动不销毁就留给下一个测试
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private KukuJsInterface bridge() {
        // The object registered under the name the page uses must be a KukuJsInterface, or this
        // cast throws.
        return (KukuJsInterface) shadowOf(wv).getJavascriptInterface("KUKU_APP_JS");
    }

    //没有写在 KukuJsInterface 里的桥方法，页面按名字调用
    private void call(String method, String arg) throws Exception {
        // getMethod finds only public methods taking one String. setAccessible lets the call
        // through when the bridge object's class is not public, which reflection from this package
        // would otherwise refuse.
        java.lang.reflect.Method m = bridge().getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge(), arg);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as callbacks that LoginModel.answer
        // posts; the assertions that follow depend on them having run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        // Minimal request for WebViewClient.onReceivedError; only isForMainFrame varies between
        // calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void startLoadsGamePageWithUserAgentTagAndAsksPermissions() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Compared exactly, including gameId=1 and the trailing #.
        assertEquals(ApiConfig.getBaseUrl() + "/public/html/wd_gameContainer.html?gameId=1#", shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getUserAgentString().endsWith("/ANDROID_KUKU_APP /" + AppInfo.getUserAgentTag()));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Requires an explicit false, not just the absence of a call.
        assertEquals(false, DebuggingShadow.debugging);
    }

    @Test
    public void pageStateShowsProgressErrorViewAndRefresh() {
        View progressBar = activity.findViewById(R.id.progressBar);
        View errorView = activity.findViewById(R.id.errorViewId);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // At 40 the bar is shown with that value; at 100 it is hidden.
        chrome.onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, ((ProgressBar) progressBar).getProgress());
        chrome.onProgressChanged(wv, 100);
        assertEquals(View.GONE, progressBar.getVisibility());

        // The same host-lookup error is reported once for a subresource and once for the main
        // frame; only the main-frame case may turn on the error view.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        client.onPageStarted(wv, "http://localhost/", null);
        client.onReceivedError(wv, request(false), error);
        client.onPageFinished(wv, "http://localhost/");
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.TransitionPage).getVisibility());
        client.onReceivedError(wv, request(true), error);
        client.onPageFinished(wv, "http://localhost/");
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // The refresh button must call reload exactly once, and the next finished page hides the
        // error view again.
        activity.findViewById(R.id.flushId).performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        client.onPageFinished(wv, "http://localhost/");
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void backKeyGoesBackOnlyWhenItCan() {
        // With nothing to go back to, the back key must not call goBack; after setCanGoBack(true)
        // it calls it once.
        activity.onBackPressed();
        assertEquals(0, shadowOf(wv).getGoBackInvocations());
        shadowOf(wv).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
    }

    @Test
    public void paymentAndQqLinksOpenOutsideApps() {
        WebViewClient main = shadowOf(wv).getWebViewClient();
        WebViewClient pay = shadowOf((WebView) activity.findViewById(R.id.payWebview)).getWebViewClient();
        WebViewClient qq = shadowOf((WebView) activity.findViewById(R.id.enterpriseQQWebView)).getWebViewClient();
        // Row 0 holds the payment schemes that the main and pay clients hand to other apps; row 1
        // holds the QQ chat scheme handled by the QQ client.
        String[][] opened = {{"alipays://platformapi/startApp?a=1", "weixin://wap/pay?b=2"}, {"mqqwpa://im/chat?uin=1"}};
        for (WebViewClient client : new WebViewClient[]{main, pay, qq}) {
            for (String url : opened[client == qq ? 1 : 0]) {
                assertTrue(client.shouldOverrideUrlLoading(wv, url));
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(Uri.parse(url), intent.getData());
                // Each external link must be started as a BROWSABLE intent carrying the link as
                // data, and the client must return true so the WebView does not load it.
                assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
            }
            // The main client keeps its own server's pages, while the pay and QQ clients keep
            // ordinary https pages.
            assertFalse(client.shouldOverrideUrlLoading(wv, client == main ? ApiConfig.getBaseUrl() + "/x" : "https://pay.example/"));
        }
        //别的站点不在带 KUKU_APP_JS 的主 WebView 里打开
        assertTrue(main.shouldOverrideUrlLoading(wv, "https://pay.example/"));
        assertEquals("https://pay.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The QQ client lets a payment scheme through to the WebView and starts no activity for
        // it.
        assertFalse(qq.shouldOverrideUrlLoading(wv, "weixin://wap/pay?b=2"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userChangeStoresSessionInUserAgent() {
        // idle runs whatever the bridge call posted to the main thread before the preferences and
        // User-Agent are read.
        bridge().userChange("sid1", "tid1");
        idle();
        SharedPreferences cookie = activity.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        assertEquals("sid1", cookie.getString("dalvovex_sid", null));
        assertEquals("tid1", cookie.getString("dalvovex_tid", null));
        String userAgent = wv.getSettings().getUserAgentString();
        assertTrue(userAgent.endsWith("/ANDROID_KUKU_APP /" + AppInfo.getUserAgentTag()));
        assertTrue(userAgent.contains("sid1") && userAgent.contains("tid1"));
    }

    @Test
    public void payOrderOpensPayWindowThatButtonAndPageClose() {
        View payWindow = activity.findViewById(R.id.payWindow);
        WebView payWebView = activity.findViewById(R.id.payWebview);
        // The session is set first so that the pay WebView's User-Agent, checked below, must end
        // with a tag holding sid2 and tid2.
        bridge().userChange("sid2", "tid2");
        bridge().payOrder("NO1");
        idle();
        assertEquals(View.VISIBLE, payWindow.getVisibility());
        assertEquals(ApiConfig.getBaseUrl() + "/NowPay/payInApp?orderNo=NO1", shadowOf(payWebView).getLastLoadedUrl());
        assertTrue(payWebView.getSettings().getUserAgentString().endsWith("/" + AppInfo.getUserAgentTag()));
        // Finishing a page in the pay WebView copies its title into payTitleView.
        shadowOf(payWebView).getWebViewClient().onPageFinished(payWebView, shadowOf(payWebView).getLastLoadedUrl());
        assertEquals(payWebView.getTitle(), ((TextView) activity.findViewById(R.id.payTitleView)).getText().toString());
        activity.findViewById(R.id.closePayBt).performClick();
        assertEquals(View.GONE, payWindow.getVisibility());

        // A second order is closed through the pay WebView's own KUKU_APP_JS object instead of the
        // close button.
        bridge().payOrder("NO2");
        idle();
        ((KukuJsInterface) shadowOf(payWebView).getJavascriptInterface("KUKU_APP_JS")).closePayWindow();
        idle();
        assertEquals(View.GONE, payWindow.getVisibility());
    }

    @Test
    public void customerServiceOpensQqBrowserAndDialer() throws Exception {
        // The QQ number goes into a mqqwpa chat link opened as an activity.
        bridge().qqCustomerService("12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", shadowOf(activity).getNextStartedActivity().getDataString());
        call("openEnterpriseQQCustomerService", "https://qq.example/wpa");
        assertEquals("https://qq.example/wpa", shadowOf((WebView) activity.findViewById(R.id.enterpriseQQWebView)).getLastLoadedUrl());
        call("openByBrowser", "https://example.com/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
        // Surrounding spaces are trimmed before the number goes into a tel: dial intent; a blank
        // number starts nothing and shows a toast.
        call("callPhoneCustomerService", " 10086 ");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        call("callPhoneCustomerService", " ");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenShotSavesToPicturesOnlyWithPermission() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Without WRITE_EXTERNAL_STORAGE the call shows a warning toast and writes no file; once
        // the permission is granted, exactly one non-empty PNG appears in Pictures.
        bridge().screenShot();
        assertEquals("没有权限截取您的账号保存相册，请手动截屏保存您的账号信息", ShadowToast.getTextOfLatestToast());
        assertFalse(pictures.exists() && pictures.list().length > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge().screenShot();
        assertEquals("账号信息已截屏保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }

    /**
     * Collects, in logged order, the messages that the logging analytics stubs wrote under one
     * tag.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void permissionAnswerStartsAnalyticsWithThisFlavorsKey() {
        // -1 is PackageManager.PERMISSION_DENIED, so analytics must start even when the
        // phone-state permission is refused.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals(Arrays.asList("init appKey=YOUR_REYUN_APP_KEY_HAOTIANCHUANSHUO channel=tt_kuku"), logs("Tracking"));
        assertEquals(Arrays.asList("init appKey=YOUR_UMENG_APP_KEY channel=kuku type=1 secret="), logs("a_2"));
        controller.pause().stop().destroy();
        String name = MainActivity.class.getName();
        // onActivityCreate and onResume come from setup, init and setDebug from the permission
        // answer, and onPause and onQuit from the destroy above.
        assertEquals(Arrays.asList("onActivityCreate " + name, "onResume " + name, "init appName=ttfrfxz channel=tt_kuku aid=0",
                "setDebug true", "onPause " + name, "onQuit"), logs("TeaAgent"));
    }

    @Test
    public void weixinLoginSendsAuthRequestThroughWechatSdk() {
        bridge().weixinLogin();
        // The assertion takes the WeChat SDK's signature-check failure log as proof that
        // weixinLogin reached sendReq.
        assertTrue(logs("MicroMsg.SDK.WXApiImplV10").contains("sendReq failed for wechat app signature check failed"));
    }

    private static String awaitToast() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each also idling the main looper so
        // LoginModel's posted answer can show its toast.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void wechatAnswers(int errCode, String code) {
        // Allowing back navigation lets assertLoggedIn detect a successful login by exactly one
        // goBack call.
        shadowOf(wv).setCanGoBack(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // create() runs handleIntent on an intent carrying no WeChat data; onResp is then called
        // directly with the prepared answer, which sends the local broadcast on ERR_OK.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    private void assertLoggedIn() {
        // A non-empty stored sid, a refreshed User-Agent and one goBack together mark a login that
        // went through LoginModel.
        assertFalse(activity.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("dalvovex_sid", "").isEmpty());
        assertTrue(wv.getSettings().getUserAgentString().endsWith("/ANDROID_KUKU_APP /" + AppInfo.getUserAgentTag()));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
    }

    @Test
    public void wechatAnswerLogsInThroughPlatformUnlessDenied() throws Exception {
        //别的应用发来的同名广播不能登录
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("broadsend.action").putExtra("code", "wx-code-other"));
        idle();
        // A global broadcast with a code must leave no dialog; only the local broadcast from
        // WXEntryActivity may start a login.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // onResp drops a denied answer, so no login starts and no toast appears.
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        idle();
        assertEquals(null, ShadowToast.getLatestToast());
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        assertEquals("登录成功", awaitToast());
        assertLoggedIn();
    }

    @Test
    public void wechatLoginFailsWithoutPlatformServer() throws Exception {
        // With the server stopped, LoginModel's connection fails and reports status -1, so the
        // login shows a failure toast and does not go back.
        server.stop(0);
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-2");
        assertEquals("登录失败", awaitToast());
        assertEquals(0, shadowOf(wv).getGoBackInvocations());
    }

    private String qqAnswers(int resultCode, Intent data) throws Exception {
        // Clears earlier toasts so awaitToast waits for the toast of this answer.
        ShadowToast.reset();
        shadowOf(wv).setCanGoBack(true);
        bridge().qqLogin();
        // qqLogin must start the QQ app for a result with REQUEST_LOGIN; receiveResult then feeds
        // the given answer back through onActivityResult.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_LOGIN, login.requestCode);
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
        return awaitToast();
    }

    private static Intent qqLogin(String openId) {
        // The QQ stub reads all three values as string extras and reports an error if any is
        // missing.
        return new Intent().putExtra("openid", openId).putExtra("access_token", "token").putExtra("expires_in", "7776000");
    }

    @Test
    public void qqAnswerLogsInThroughPlatform() throws Exception {
        assertEquals("登录成功", qqAnswers(Tencent.RESULT_LOGIN, qqLogin("openid-1")));
        // A successful login shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertLoggedIn();
    }

    @Test
    public void qqCancelErrorAndRefusalLogNobodyIn() throws Exception {
        // A cancelled result gives the cancel toast; RESULT_LOGIN with no extras makes the stub
        // call onError; an empty openid passes the stub, but PlatformServer answers 403, so
        // LoginModel reports failure and no sid is saved.
        assertEquals("取消", qqAnswers(Activity.RESULT_CANCELED, null));
        assertEquals("onError", qqAnswers(Tencent.RESULT_LOGIN, new Intent()));
        assertEquals("登录失败", qqAnswers(Tencent.RESULT_LOGIN, qqLogin("")));
        assertEquals("", activity.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("dalvovex_sid", ""));
    }
}
