/*
 * Drives the login plugin's method channel and checks how it answers with no DingTalk app on the
 * emulated device. It then feeds a made-up authorization reply into the share activity and checks
 * that the reply arrives on the event channel. Each call goes through the base class's call
 * helper, whose Reply tells whether the call was answered, gives its result, or reports that the
 * method is not implemented.
 */
package com.example.yingzi_flutter_ddlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.example.fpf_flutter.AppTestBase;
import com.example.fpf_flutter.ddshare.DDShareActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DdloginPluginTest extends AppTestBase {
    private static final String DDLOGIN = "com.yingzi.method/yingzi_flutter_ddlogin";

    @Test
    public void initThenTheChecksAnswerWithoutDingTalk() {
        // Before init the install check already answers false, so this check does not need an app
        // id to be set.
        assertEquals(false, call(DDLOGIN, "isDDAppInstalled", null).result);
        // An init call with no appId is expected to go unanswered, while one carrying an appId is
        // answered and stores the id in the static APP_ID.
        DartExecutor.Reply noAppId = call(DDLOGIN, "init", Collections.emptyMap());
        assertFalse(noAppId.answered);
        assertTrue(call(DDLOGIN, "init", Collections.singletonMap("appId", "dingoa123")).answered);
        assertEquals("dingoa123", YingziFlutterDdloginPlugin.APP_ID);
        // After a successful init both checks still answer false, since no DingTalk app is present
        // on the emulated device.
        assertEquals(false, call(DDLOGIN, "isDDAppInstalled", null).result);
        assertEquals(false, call(DDLOGIN, "getDDSupportLogin", null).result);
        assertTrue(call(DDLOGIN, "nothing", null).notImplemented);
    }

    @Test
    public void loginIsAnsweredAndDingTalksReplyReachesFlutter() {
        // Listening starts before init so the event sink is in place when the reply is delivered;
        // events collects every event in order.
        List<Object> events = dart.listen("com.yingzi.event/yingzi_flutter_ddlogin", null);
        call(DDLOGIN, "init", Collections.singletonMap("appId", "dingoa123"));
        // Like init, login goes unanswered without a state and is answered once one is given;
        // state s1 is echoed back in the reply below.
        assertFalse(call(DDLOGIN, "login", Collections.emptyMap()).answered);
        assertTrue(call(DDLOGIN, "login", Collections.singletonMap("state", "s1")).answered);

        // The response is written into a Bundle, and the reply intent carries that Bundle plus an
        // extra holding a sender package name.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.mErrCode = 0;
        resp.code = "auth-code";
        resp.state = "s1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent reply = new Intent(activity, DDShareActivity.class).putExtras(bundle)
                .putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", "com.alibaba.android.rimet");
        // setup() creates, starts and resumes the activity, which hands the response on; exactly
        // one event is expected, with errCode, code and state copied from the response, and the
        // activity then finishes itself.
        DDShareActivity ddShare = Robolectric.buildActivity(DDShareActivity.class, reply).setup().get();
        Map<String, Object> expected = new HashMap<>();
        expected.put("errCode", 0);
        expected.put("code", "auth-code");
        expected.put("state", "s1");
        assertEquals(Collections.singletonList(expected), events);
        assertTrue(ddShare.isFinishing());
    }
}
