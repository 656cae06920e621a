/*
 * Receives DingTalk's callback intent. onCreate builds an IDDShareApi with the login plugin's
 * APP_ID, hands it the launching intent with this activity as handler, and finishes straight away
 * without showing anything. onResp forwards only SendAuth responses to the plugin's static sEvents
 * sink, as a map of errCode, code and state; other responses and all requests are ignored.
 */
package com.example.fpf_flutter.ddshare;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.example.yingzi_flutter_ddlogin.YingziFlutterDdloginPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * DingTalk answers a login here; the answer goes to Flutter on the login plugin's event channel.
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(this, YingziFlutterDdloginPlugin.APP_ID, true);
        iddShareApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // With no event sink set, the answer is dropped rather than queued.
        if (baseResp instanceof SendAuth.Resp && YingziFlutterDdloginPlugin.sEvents != null) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            Map<String, Object> answer = new HashMap<>();
            answer.put("errCode", authResp.mErrCode);
            answer.put("code", authResp.code);
            answer.put("state", authResp.state);
            YingziFlutterDdloginPlugin.sEvents.success(answer);
        }
    }
}
