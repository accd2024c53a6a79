/*
 * Hosts a web app in the main WebView and connects it to native features through a JavaScript
 * object named KUKU_APP_JS: screenshots, QQ and WeChat login, customer-service links, an external
 * browser and an in-app payment overlay. onCreate sets up three WebViews (main page, enterprise-QQ
 * helper, payment overlay), picks the start URL from the game id, registers a local broadcast
 * receiver and requests permissions. Analytics start only once the permission answer arrives.
 * Login results from the Tencent SDK (via onActivityResult) and from WeChat (via broadcast) both
 * go to LoginModel, and on success the user agent is rebuilt and the main page steps back. Bridge
 * methods are called off the UI thread, so view changes are posted to the main looper.
 */
package com.dalvovex.kuku.modules.home.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalvovex.kuku.AppInfo;
import com.dalvovex.kuku.KukuJsInterface;
import com.dalvovex.kuku.MyApplication;
import com.dalvovex.kuku.base.callback.RequestCallback;
import com.dalvovex.kuku.haotianchuanshuo.R;
import com.dalvovex.kuku.modules.login.model.LoginModel;
import com.dalvovex.kuku.network.api.config.ApiConfig;
import com.dalvovex.kuku.util.ScreenshotUtil;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView mainWebView;
    private WebView enterpriseQQWebView;
    private Tencent tencent;
    private LoginModel loginRequest;
    private ProgressDialog progressDialog;
    private Context appContext;
    private ProgressBar progressBar;
    /**
     * Shared by the main WebView callbacks: set true when a page starts or refresh is tapped,
     * cleared when the main frame fails, and read in onPageFinished to show or hide errorView.
     */
    private boolean loadSucceeded = true;
    private View errorView;
    private View transitionPage;
    private TextView refreshText;
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder alertDialogBuilder = null;
    /**
     * Registered for both "broadsend.action" and "broadsend.cookie" in onCreate and unregistered
     * once in onDestroy, which removes it from both filters.
     */
    private BroadcastReceiver dynamicReceiver;

    private WebView payWebView;
    private TextView payTitleText;
    private Button closePayButton;
    /**
     * Overlay holding payWebView, its title and the close button; payOrder shows it, and the close
     * button or the page's closePayWindow call hides it.
     */
    private View payWindow;

    //初始化支付窗口
    private void initPayWindow(){
        // Needs setContentView to have run because the views come from the activity layout;
        // onCreate calls this last.
        payTitleText = findViewById(R.id.payTitleView);
        closePayButton = findViewById(R.id.closePayBt);
        payWindow = findViewById(R.id.payWindow);

        payWebView = findViewById(R.id.payWebview);
        payWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Flushes cookies set during payment to storage, then shows the loaded page's
                // title in the overlay header.
                CookieSyncManager.getInstance().sync();
                payTitleText.setText(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For alipays: and weixin: URLs, the URL is parsed as an intent: URI, limited to
                // BROWSABLE, and its component and selector are cleared so it resolves only by
                // data and category. A parse or launch failure returns false so the WebView tries
                // the URL itself; true marks it handled.
                if(url.startsWith("alipays:") || url.startsWith("weixin:")){
                    try{
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }catch (Exception ex){
                        return false;
                    }
                    return true;
                }
                // Every other URL, on any host, loads inside the payment WebView.
                return false;
            }
        });
        payWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        payWebView.addJavascriptInterface(new KukuJsInterface() {
            @Override
            @JavascriptInterface
            public void closePayWindow() {
                // The bridge is called on a WebView worker thread, so hiding the overlay is posted
                // to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        payWindow.setVisibility(View.GONE);
                    }
                });
            }
        }, "KUKU_APP_JS");
        // Static switch covering every WebView in the process: remote debugging is on only when
        // the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = payWebView.getSettings();
        // Tags requests from this WebView; payOrder later rewrites the tail through
        // refreshUserAgent.
        webSettings.setUserAgentString( webSettings.getUserAgentString()+"/ANDROID_KUKU_APP /"+AppInfo.getUserAgentTag());
        webSettings.setAllowFileAccess(true);
        // Script in file: pages cannot read other file: URLs, while file access in general stays
        // allowed.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, third-party cookies are enabled per WebView; older versions only have
        // the global accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(payWebView, true);
        }else{
            cookieManager.setAcceptCookie(true);
        }

        closePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWindow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from onRequestPermissionsResult, so it runs after the user answers the permission
     * request, whatever they chose, and again on any later permission result. The flavor prefix
     * selects the Tracking key, and TeaAgent is initialised only when the channel starts with
     * "tt".
     */
    private void initAnalytics(){
        String channel =  MyApplication.getInstance().getChannel();
        String appKey;
        String flavor = MyApplication.getInstance().getFlavor();
		// Prefixes are tested in order with startsWith, so the first match wins; for example,
		// flavor "xiuzhenjie_x" with channel "tt01" initialises TeaAgent and takes the xiuzhenjie
		// key.
		if(flavor.startsWith("zongjiexianjie")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());

			}
			appKey = "YOUR_REYUN_APP_KEY_ZONGJIEXIANJIE";
		}else if(flavor.startsWith("haotianchuanshuo")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());
				// Only this flavor also switches TeaAgent debug mode on.
				TeaAgent.setDebug(true);
			}
			appKey = "YOUR_REYUN_APP_KEY_HAOTIANCHUANSHUO";
		}else if(flavor.startsWith("xiaoyaoqiankun")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());
			}
			appKey = "YOUR_REYUN_APP_KEY_XIAOYAOQIANKUN";
		}else if(flavor.startsWith("haotianshenyu")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());
			}
			appKey = "YOUR_REYUN_APP_KEY_HAOTIANSHENYU";
		}else if(flavor.startsWith("yonghengjiangye")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());
			}
			appKey = "YOUR_REYUN_APP_KEY_YONGHENGJIANGYE";
		}else if(flavor.startsWith("liulangsanjie")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());
			}
			appKey = "YOUR_REYUN_APP_KEY_LIULANGSANJIE";
		}else if(flavor.startsWith("xiuzhenjie")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());

			}
			appKey = "YOUR_REYUN_APP_KEY_XIUZHENJIE";
		}else if(flavor.startsWith("dashenglunhui")){
			if(channel.startsWith("tt")){
				TeaAgent.init(TeaConfigBuilder.create(MainActivity.this)
						.setAppName("ttfrfxz")
						.setChannel(channel)
						.setAid(0)
						.createTeaConfig());
			}
			appKey = "YOUR_REYUN_APP_KEY_DASHENGLUNHUI";
		}else{
			// A flavor matching none of the prefixes gets the default key, and its channel is
			// overwritten with "kuku", so Tracking does not see the real channel for such builds.
			appKey = "YOUR_REYUN_APP_KEY_DEFAULT";
			channel = "kuku";
		}
		
        // Reached for every flavor, once the key and channel have been chosen.
        Tracking.initWithKeyAndChannelId(MainActivity.this, appKey, channel);
		
        com.b.b.a_2.a(appContext, "YOUR_UMENG_APP_KEY", "kuku", 1, "");
    }

    //刷新User-Agent
    public void refreshUserAgent(WebView webView){
        WebSettings webSettings = webView.getSettings();
        String userAgentString = webSettings.getUserAgentString();
        // Cuts everything from the last "/KUKU_APP" onward, then appends "/" and the current tag.
        // For "Base/KUKU_APP old" the result is "Base/" followed by the tag; if the marker is
        // absent, the tag is appended to the whole string.
        int index = userAgentString.lastIndexOf("/KUKU_APP");
        if(index!=-1){
            userAgentString = userAgentString.substring(0, index);
        }
        webSettings.setUserAgentString( userAgentString+"/"+AppInfo.getUserAgentTag());
    }


    //设置进度监听器
    public void setProgressListener(){
        // Replaces whatever WebChromeClient the main WebView had; login and user-change paths call
        // this again to install a new instance.
        mainWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 means loaded, so the bar is hidden; any lower value shows the bar at that
                // value, for example 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);   //加载完成
                } else {
                    //加载中
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data){
        super.onActivityResult(requestCode,  resultCode,  data);
        // Lets the Tencent SDK route a result it owns to a new TencentLoginListener; for a QQ
        // login result, handleResultData below is also called with another new listener.
        Tencent.onActivityResultData(requestCode ,resultCode , data , new TencentLoginListener());
        // QQ 登录的返回结果
        if(requestCode == Tencent.REQUEST_LOGIN) {
            if(resultCode == Tencent.RESULT_LOGIN) {
                Tencent.handleResultData(data, new TencentLoginListener());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only walks the main WebView's history; with no history nothing happens, and the
        // activity stays open because super is not called.
        if(mainWebView.canGoBack()){
            mainWebView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //竖屏
        setContentView(R.layout.activity_main);
        // The activity itself serves as the context for the Tencent SDK and the last analytics
        // call.
        appContext = this;
        enterpriseQQWebView = findViewById(R.id.enterpriseQQWebView);
        WebSettings enterpriseQQWebSettings = enterpriseQQWebView.getSettings();
        enterpriseQQWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        enterpriseQQWebSettings.setJavaScriptEnabled(true);
        enterpriseQQWebSettings.setDomStorageEnabled(true);
        enterpriseQQWebSettings.setAllowFileAccess(true);
        enterpriseQQWebSettings.setAllowFileAccessFromFileURLs(false);
        enterpriseQQWebSettings.setDefaultTextEncodingName("UTF-8");
        enterpriseQQWebSettings.setAllowFileAccess(true);
        enterpriseQQWebSettings.setAppCacheEnabled(true);
        enterpriseQQWebSettings.setDatabaseEnabled(true);
        // openEnterpriseQQCustomerService loads this view. Any mqqwpa: link it opens is launched
        // as a BROWSABLE intent with component and selector cleared, and a parse or launch failure
        // returns false so the WebView handles the URL itself.
        enterpriseQQWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("url", "url:" + url);
                if(url.startsWith("mqqwpa:")){
                    try{
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }catch (Exception ex){
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        errorView = findViewById(R.id.errorViewId);
        transitionPage = findViewById(R.id.TransitionPage);
        refreshText = findViewById(R.id.flushId);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current page and marks the attempt as good; onPageStarted sets the
                // same flag, and a new error clears it before onPageFinished decides on errorView.
                mainWebView.reload();
                loadSucceeded = true;
            }
        });
        progressBar = findViewById(R.id.progressBar);
        mainWebView = findViewById(R.id.wv);
        mainWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                CookieSyncManager.getInstance().sync();
                // Errors are recorded between onPageStarted and this call, so the flag reflects
                // this load; the transition page is hidden either way.
                if(loadSucceeded){
                    errorView.setVisibility(View.GONE);
                }else{
                    errorView.setVisibility(View.VISIBLE);
                }
                transitionPage.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadSucceeded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From Marshmallow on, the request-based overload below reports errors with frame
                // information, so this one only clears the flag on older systems.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    loadSucceeded = false;
                }
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //加载失败的是否是main frame，而不是它里面的内嵌的frame
                if (request.isForMainFrame()) {
                    loadSucceeded = false;
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("url", "url:" + url);
                // The same intent hand-off used in the payment WebView for alipays: and weixin:
                // URLs.
                if(url.startsWith("alipays:") || url.startsWith("weixin:")){
                    try{
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }catch (Exception ex){
                        return false;
                    }
                    return true;
                }
                //其他站点的页面用浏览器打开，不让它拿到 KUKU_APP_JS
                if(url.startsWith("http") && !Uri.parse(ApiConfig.getBaseUrl()).getHost().equals(Uri.parse(url).getHost())){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //内嵌 frame 的跳转照旧
                String url = request.getUrl().toString();
                // Only main-frame navigations and non-http schemes go through the string overload;
                // an http or https iframe navigation gets false and loads inside its frame, even
                // on another host.
                return (request.isForMainFrame() || !url.startsWith("http")) && shouldOverrideUrlLoading(view, url);
            }
        });
        setProgressListener();
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = mainWebView.getSettings();
        // Appends the app marker and tag; refreshUserAgent later cuts and rebuilds only from
        // "/KUKU_APP" onward.
        webSettings.setUserAgentString( webSettings.getUserAgentString()+"/ANDROID_KUKU_APP /"+AppInfo.getUserAgentTag());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // App cache files are stored in the app's cache directory.
        webSettings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mainWebView, true);
        }else{
            cookieManager.setAcceptCookie(true);
        }
        // Every method registered here can be called from pages in the main WebView as
        // KUKU_APP_JS; shouldOverrideUrlLoading above sends main-frame pages from other hosts out
        // to the browser.
        mainWebView.addJavascriptInterface(new KukuJsInterface() {
            @Override
            @JavascriptInterface
            public void screenShot() {
                //保存账号信息
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Without WRITE_EXTERNAL_STORAGE, which onCreate requests at startup, the page
                    // only gets a toast asking for a manual screenshot.
                    Toast.makeText(MainActivity.this, "没有权限截取您的账号保存相册，请手动截屏保存您的账号信息", Toast.LENGTH_LONG).show();
                } else {
                    ScreenshotUtil.saveScreenshot(MainActivity.this);
                    Toast.makeText(MainActivity.this, "账号信息已截屏保存到相册", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            @JavascriptInterface
            public void userChange(String sid, String tid) {
                // On the main looper, sid and tid are stored in the "cookie" preferences with
                // commit, which writes synchronously before the user agent is rebuilt and the
                // progress listener is reinstalled.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit();
                        editor.putString("dalvovex_sid", sid);
                        editor.putString("dalvovex_tid", tid);
                        editor.commit();
                        refreshUserAgent(mainWebView);
                        setProgressListener();
                    }
                });
            }

            @Override
            @JavascriptInterface
            public void qqCustomerService(String qq) {
                // The QQ number is appended as the uin parameter of an mqqwpa chat URL and opened
                // with ACTION_VIEW.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            @JavascriptInterface
            public void callPhoneCustomerService(String phoneNumber) {
                // A null or blank number only shows a toast; otherwise the trimmed number opens
                // the dialer without placing the call, so " 4008 " becomes "tel:4008".
                if(phoneNumber!=null && phoneNumber.trim().length()>0){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber.trim()));
                    startActivity(intent);
                }else{
                    Toast.makeText(MainActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            @JavascriptInterface
            public void weixinLogin() {
                // Starts WeChat authorisation; dynamicReceiver below accepts a "code" extra on
                // "broadsend.action" and exchanges it through LoginModel.loginByWechat.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";	//client获取code
                req.state = "wechat_sdk_微信登录";
                MyApplication.wxApi.sendReq(req);
            }

            @Override
            @JavascriptInterface
            public void qqLogin() {
                // Creates a new Tencent instance on each call and replaces the field; the login
                // result comes back through onActivityResult.
                tencent = Tencent.createInstance(MyApplication.getInstance().getQqAppId(), appContext);
                tencent.login(MainActivity.this,"all", new TencentLoginListener());
            }

            @JavascriptInterface
            public void openEnterpriseQQCustomerService(String url) {
                MainActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // WebView methods must run on the UI thread, which is why loading goes
                        // through runOnUiThread.
                        enterpriseQQWebView.loadUrl(url);
                    }});

            }

            @JavascriptInterface
            public void openByBrowser(String url) {
                // Opens whatever URL string the page passes, through a BROWSABLE ACTION_VIEW
                // intent outside the app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void payOrder(String orderNo) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the overlay and loads the base URL plus
                        // "/NowPay/payInApp?orderNo=" plus orderNo, so order "A1" gives
                        // "<base>/NowPay/payInApp?orderNo=A1". The user agent is refreshed first
                        // so the request carries the current tag.
                        payWindow.setVisibility(View.VISIBLE);
                        String domain = ApiConfig.getBaseUrl();
                        String payUrl  = domain+"/NowPay/payInApp?orderNo="+orderNo;
                        refreshUserAgent(payWebView);
                        payWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onReceivedTitle(WebView view, String title) {
                                super.onReceivedTitle(view, title);
                            }
                        });
                        payWebView.loadUrl(payUrl);
                    }
                });
            }
        }, "KUKU_APP_JS");
        String domain = ApiConfig.getBaseUrl();
        String gamePageUrl = domain+"/public/html/wd_gameContainer.html?gameId=";
        String gameId = MyApplication.getInstance().getGameId();
        // gameId must parse as a decimal integer. A positive id opens the game container with that
        // id and a trailing "#" (for "12", "...wd_gameContainer.html?gameId=12#"); zero or a
        // negative id opens the base URL.
        if( Integer.parseInt(gameId)>0  ){
            mainWebView.loadUrl(gamePageUrl+gameId+"#");     //启动游戏页面
        }else{
            mainWebView.loadUrl(domain);      //启动首页
        }
        TeaAgent.onActivityCreate(this);
        dynamicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "broadsend.action" with a non-empty code starts a WeChat login through
                // LoginModel while the dialog shows; "broadsend.cookie" is received but does
                // nothing.
                if(intent.getAction().equals("broadsend.action")){
                    String code = intent.getStringExtra("code");
                    if(code.length()>0){
                        progressDialog.show();
                        loginRequest = new LoginModel(0);
                        loginRequest.loginByWechat(code, MyApplication.getInstance().getWechatAppId(), new RequestCallback<Object>() {
                            @Override
                            public void onSuccess(int status, Object data) {
                                progressDialog.dismiss();
                                Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                refreshUserAgent(mainWebView);
                                setProgressListener();
                                // On success the user agent is rebuilt first, then the main page
                                // steps back one history entry.
                                mainWebView.goBack();

                            }

                            @Override
                            public void onFailure(int status, String msg) {
                                progressDialog.dismiss();
                                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else if(intent.getAction().equals("broadsend.cookie")){

                }
            }
        };
        // The same receiver instance is registered twice, once per action.
        LocalBroadcastManager.getInstance(this).registerReceiver(dynamicReceiver, new IntentFilter("broadsend.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(dynamicReceiver, new IntentFilter("broadsend.cookie"));
        // Both login paths show this dialog; setCancelable(true) lets the user dismiss it with
        // back while the request is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登录……");
        progressDialog.setCancelable(true);
        String[] allPermission = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Uses request code 1; whatever the result, onRequestPermissionsResult starts analytics.
        ActivityCompat.requestPermissions(MainActivity.this, allPermission, 1);
        initPayWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs on every permission result, not only the first, and regardless of grantResults.
        initAnalytics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both filter registrations of dynamicReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dynamicReceiver);
        // TeaAgent lifecycle calls follow the activity: create in onCreate, pause and resume
        // below, quit here.
        TeaAgent.onQuit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TeaAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TeaAgent.onResume(this);
    }

    /**
     * Receives Tencent login callbacks. A new instance is made for each login and each
     * onActivityResult call, so it keeps no state of its own and works through the activity's
     * loginRequest and progressDialog.
     */
    private class TencentLoginListener implements IUiListener {

        TencentLoginListener(){

        }

        @Override
        public void onComplete(Object response) {
            try {
                // The response must be a JSONObject with string fields openid, access_token and
                // expires_in, and expires_in is parsed to an int ("7200" becomes 7200). A failed
                // cast, a missing key or a non-numeric value lands in the catch below and shows
                // the failure toast.
                String openId = ((JSONObject) response).getString("openid");
                String accessToken =  ((JSONObject) response).getString("access_token");
                int expires = Integer.parseInt(((JSONObject) response).getString("expires_in"));
                loginRequest = new LoginModel(0);
                progressDialog.show();
                loginRequest.loginByQq(openId, accessToken, expires, MyApplication.getInstance().getQqAppId(), new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(int status, Object data) {
                        Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        refreshUserAgent(mainWebView);
                        setProgressListener();
                        // Same success path as the WeChat login, except that the dialog is
                        // dismissed last.
                        mainWebView.goBack();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // SDK errors only show a toast; the details in uiError are not displayed.
            Toast.makeText(getApplicationContext(), "onError", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            // Cancelling the QQ login only shows a toast and leaves the page as it was.
            Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_SHORT).show();
        }
    }
}
