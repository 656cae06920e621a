/*
 * Bridges Flutter to the DDShare API for login: a method channel takes init, login and two
 * capability queries, and an event channel keeps the sink used to push data to Dart. init must
 * succeed first, with an appId and an attached Activity, because login does nothing and both
 * queries return false until the IDDShareApi exists. The Activity and the event sink live in
 * static fields shared by every plugin instance, set by either the registrar path or the
 * ActivityAware callbacks. The channel handler is a fresh instance, so iddShareApi belongs to that
 * handler rather than to the instance the engine attached.
 */
package com.example.yingzi_flutter_ddlogin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** YingziFlutterDdloginPlugin */
public class YingziFlutterDdloginPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
  /**
   * Empty until an init call supplies appId; init does nothing while it is empty.
   */
  public static String APP_ID="";
  private static String PLUGIN_NAME="yingzi_flutter_ddlogin";
  private static String TAG=">>>>>>>>>>>> android";
  private IDDShareApi iddShareApi;
  /**
   * Null while Dart has no listener; each onListen replaces the previous sink.
   */
  public static EventChannel.EventSink sEvents = null;
  /**
   * Static so the registrar path and the ActivityAware callbacks update the same reference that
   * init and login read.
   */
  private static Activity mActivity;

  // 单纯绑定Activity使用这里
  public static void registerWith(PluginRegistry.Registrar registrar) {
    mActivity = registrar.activity();
    initChannel(registrar.messenger());
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    // The engine's DartExecutor serves as the messenger for both channels.
    initChannel(binding.getFlutterEngine().getDartExecutor());
  }
  // 初始化channel
  static void initChannel(BinaryMessenger messenger) {
    // 给method的channel通道设置一个处理回调
    new MethodChannel(messenger,
        "com.yingzi.method/"+PLUGIN_NAME).setMethodCallHandler(new YingziFlutterDdloginPlugin());

    // 事件通道，用来向Flutter端传数据
    new EventChannel(messenger,
        "com.yingzi.event/"+PLUGIN_NAME).setStreamHandler(new EventChannel.StreamHandler() {
      // 这个onListen是Flutter端开始监听这个channel时的回调，第二个参数 EventSink是用来传数据的载体。
      @Override
      public void onListen(Object o, EventChannel.EventSink eventSink) {
        // 将这个eventSink赋值给全局的变量。后面这个赋值了的eventSink就可以直接拿来传数据的啦。
        Log.w(TAG, "android adding listener");
        // Only the latest listener receives events, since a new sink overwrites the old one.
        sEvents = eventSink;
      }
      // Flutter不再监听时的回调，这个flutter端可以手动控制
      @Override
      public void onCancel(Object o) {
        Log.w(TAG, "android cancelling listener");
        sEvents = null;
      }
    });
  }
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("init")) {
      if(call.hasArgument("appId")) {
        APP_ID = call.argument("appId");
        init();
        result.success(null);
      }
    }else if (call.method.equals("login")) {
        if(call.hasArgument("state")) {
            String state = call.argument("state");
            login(state);
            result.success(null);
        }
    }else if (call.method.equals("isDDAppInstalled")) {
      result.success(isDDAppInstalled());
    }else if (call.method.equals("getDDSupportLogin")) {
      result.success(getDDSupportLogin());
    } else {
      result.notImplemented();
    }
  }
  //注册
  void init(){
    if (mActivity == null || TextUtils.isEmpty(APP_ID)) {
      return;
    }
    // Each successful init replaces any earlier api object, so a second init with another appId
    // rebuilds it.
    iddShareApi = DDShareApiFactory.createDDShareApi(mActivity, APP_ID, true);
  }
  //钉钉登录验证请求
  void login(String state){
    // Silently skipped until init has run and while no Activity is attached.
    if (iddShareApi == null || mActivity == null) {
      return;
    }
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "sns_login";
    // state is copied into the auth request unchanged.
    req.state = state;
    iddShareApi.sendReq(req);

  }
  //判断是否安装钉钉
  boolean isDDAppInstalled(){
    if (iddShareApi == null) {
      return false;
    }
    return iddShareApi.isDDAppInstalled();
  }
  //判断安装的钉钉版本是否支持api
  boolean getDDSupportLogin() {
	  // False before init, so a caller cannot tell "not initialised" apart from "not supported".
	  if (iddShareApi == null) {
      return false;
    }
    SendAuth.Req req = new SendAuth.Req();
    // Login is supported when the version the request needs is at most what the installed app
    // reports; for example, needing 3 with the app reporting 5 gives true, and needing 6 gives
    // false.
    if (req.getSupportVersion() <= iddShareApi.getDDSupportAPI()) {
        return true;
    } else {
        return false;
    }
  }
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
	  mActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
	  // While the Activity is detached, init and login return without doing anything; the reattach
	  // callback restores it.
	  mActivity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
	  mActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
	  mActivity = null;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

  }
}
