/*
 * Receives WeChat's callback intent, hands it to the shared wxApi and finishes at once. Only a
 * successful SendAuth answer is passed on, as a local broadcast carrying the authorization code;
 * denied, cancelled or other answers are dropped.
 */
package com.dalvovex.kuku.haotianchuanshuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvovex.kuku.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

//微信回调：把授权得到的 code 广播给 MainActivity
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxApi is set in MyApplication.onCreate, which Android runs before any activity is
        // created.
        MyApplication.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("broadsend.action");
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // A local broadcast reaches only receivers in this process; MainActivityTest checks
            // that a system-wide broadcast with the same action starts no login.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
