/*
 * Bridges Flutter to a BlueManager Bluetooth reader: method calls drive scanning, connecting and a
 * tips dialog, and BlueManager callbacks become LFCallBackFlutterBean events sent through a static
 * event sink. registerWith must run first, since init and the dialogs read the static registrar,
 * and init must run before any scan or connect call because it sets mBlueManager and preferences.
 * Asking for a device that has not been found yet stores its MAC in lastDeviceAddress and starts a
 * scan; the next scan result connects on a match or arms a 5-second failure event. The last
 * connected MAC is saved in SharedPreferences so connectLastDevice can look for it again.
 */
package com.example.yingzi_flutter_lfeartag;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.example.yingzi_flutter_lfeartag.bean.LFCallBackFlutterBean;
import com.example.yingzi_flutter_lfeartag.util.HandlerUtil;
import com.example.yingzi_flutter_lfeartag.util.MapUtil;
import com.example.yingzi_flutter_lfeartag.widget.CommonTwoBtnDialog;
import com.org.smartbluekit.BlueDevice;
import com.org.smartbluekit.BlueManager;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YingziFlutterLfeartagPlugin implements MethodChannel.MethodCallHandler, BlueManager.BlueManagerCallback {
  /**
   * Null while Flutter is not listening; callBackToFlutter then drops events.
   */
  private static EventChannel.EventSink sEvents;
  private BlueManager mBlueManager=null;

  private BlueDevice connectedDevice=null;
  /**
   * One bean is reused for every event; its code and message are overwritten just before each is
   * mapped and sent.
   */
  private LFCallBackFlutterBean mLFCallBackFlutterBean=new LFCallBackFlutterBean();
  /**
   * Changed only by the connect, connect-failed and disconnected callbacks, not by disconnect().
   */
  private boolean isConnected=false;

  /**
   * When true, showTipsDialog shows its dialog and a disconnected device is removed from the list;
   * disconnect(btips) sets it, and connecting sets it back to true.
   */
  private boolean mBTips=true;

  private static String LFNAME="yingzi_flutter_lfeartag";
  private static String ANDROID_LAST_LF_BLUE_MAC="ANDROID_LAST_LF_BLUE_MAC";
  private SharedPreferences preferences;
  private static String TAG=">>>>>>>>>>>> android";
  private static PluginRegistry.Registrar sRegistrar;
  CommonTwoBtnDialog commonTwoBtnDialog;
  /**
   * MAC the next scan result should connect to; null means scan results only update and report the
   * list.
   */
  private String lastDeviceAddress;
  /**
   * Latest list from onManagerDevicesFound; null until the first scan result arrives.
   */
  List<BlueDevice> mDevices;

  // 单纯绑定Activity使用这里
  public static void registerWith(PluginRegistry.Registrar registrar) {
    YingziFlutterLfeartagPlugin.sRegistrar = registrar;
    new MethodChannel(
        registrar.messenger(),"com.yingzi.method/"+LFNAME).setMethodCallHandler(new YingziFlutterLfeartagPlugin());
    new EventChannel(registrar.messenger(), "com.yingzi.event/"+LFNAME).setStreamHandler(new EventChannel.StreamHandler() {
      // 这个onListen是Flutter端开始监听这个channel时的回调，第二个参数 EventSink是用来传数据的载体。
      @Override
      public void onListen(Object o, EventChannel.EventSink eventSink) {
        // 将这个eventSink赋值给全局的变量。后面这个赋值了的eventSink就可以直接拿来传数据的啦。
        Log.w(TAG, "android adding listener");
        sEvents = eventSink;
      }
      // Flutter不再监听时的回调，这个flutter端可以手动控制
      @Override
      public void onCancel(Object o) {
        Log.w(TAG, "android cancelling listener");
        sEvents = null;
      }
    });

    // Obtains the manager at registration; init calls getInstance again and keeps that result in
    // mBlueManager.
    BlueManager.getInstance(sRegistrar.context());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("init")) {
      //init
      init();
      result.success(null);
    } else if (call.method.equals("destroy")) {			 //销毁
      destroy();
      result.success(null);
    } else if(call.method.equals("scanDevices")){
      scanDevices();
      result.success(null);
    }else if(call.method.equals("connectLastDevice")){
      connectLastDevice();
      result.success(null);
    }else if(call.method.equals("hasConnected")){
      result.success(hasConnected());
    }else if(call.method.equals("disconnect")){
      disconnect(false);
      result.success(null);
    }else if(call.method.equals("getCurConnectedDevice")){
      result.success(getCurConnectedDevice());
    }else if(call.method.equals("connectDevice")){
      // A missing deviceName or deviceMac skips both the connect and the reply.
      if(call.hasArgument("deviceName") &&  call.hasArgument("deviceMac")) {
        String deviceName = call.argument("deviceName");
        String deviceMac = call.argument("deviceMac");
        connectDevice(deviceName,deviceMac);
        result.success(null);
      }
    }else if(call.method.equals("getBTips")){
      result.success(getBTips());
    }else if(call.method.equals("setBTips")){
      if(call.hasArgument("btips")) {
        boolean btips = call.argument("btips");
        setBTips(btips);
        result.success(null);
      }
    }else if(call.method.equals("showTipsDialog")){
      if(call.hasArgument("content")) {
        String content = call.argument("content");
        // rightBtnText is optional and reaches the dialog as null when absent.
        String rightBtnText = call.argument("rightBtnText");

        showTipsDialog(content,rightBtnText);
        result.success(null);
      }
    }else if(call.method.equals("cancelTipsDialog")){
      cancelTipsDialog();
      result.success(null);
    }else if(call.method.equals("test")){
      result.success(test());
    }else {
      result.notImplemented();
    }
  }
  /**
   * The bean fields are set inside run, so each queued event carries its own state and message,
   * and a listener cancelled before run means the event is dropped.
   */
  private void callBackToFlutter(int state,String message){
    // 确保在UI线程中调用
    HandlerUtil.postMainThread(new Runnable() {
      @Override
      public void run() {
        if (sEvents != null) {
          mLFCallBackFlutterBean.code=state;
          mLFCallBackFlutterBean.message=message;
          sEvents.success(MapUtil.deepToMap(mLFCallBackFlutterBean));
        }
      }
    });
  }
  // 初始化
  public void init(){
    mBlueManager=BlueManager.getInstance(sRegistrar.context());
    mBlueManager.registerObserver(this);

    // Private preferences named after the plugin; they hold only the last connected MAC.
    preferences=sRegistrar.context().getSharedPreferences(LFNAME, Context.MODE_PRIVATE);
  }
  // 销毁
  public void destroy(){
    // Deregistering first means cancelling the scan produces no further callbacks here.
    mBlueManager.deregisterObserver(this);
    mBlueManager.cancelScan();


    // With no device connected, disconnect would start a new scan.
    if(connectedDevice!=null) disconnect(false);
  }
  // 断开后是否弹窗显示
  public boolean getBTips(){
    return mBTips;
  }
  // 断开后是否弹窗显示
  public void setBTips(boolean btips){
    mBTips=btips;
  }
  public void showTipsDialog(String content,String rightBtnText){
    // With tips turned off, the call is ignored and no button events follow.
    if(!mBTips) return;

    // Any dialog still showing is closed first, so at most one tips dialog is open.
    cancelTipsDialog();

    commonTwoBtnDialog = new CommonTwoBtnDialog(sRegistrar.activity());
    commonTwoBtnDialog.setContentText(content);
    commonTwoBtnDialog.showRightBtn(true);
    commonTwoBtnDialog.setRightText(rightBtnText);

    commonTwoBtnDialog.setLeftBtnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The left button closes the dialog itself, while the right button only reports confirm
        // and leaves the dialog open until Flutter calls cancelTipsDialog.
        commonTwoBtnDialog.cancel();
        callBackToFlutter(LFCallBackFlutterBean.STATE_BTN_CANCEL,"");
      }
    });
    commonTwoBtnDialog.setRightBtnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callBackToFlutter(LFCallBackFlutterBean.STATE_BTN_CONFIRM,"");
      }
    });

    commonTwoBtnDialog.show();

  }
  public void cancelTipsDialog(){
    // The reference is cleared only when the dialog is showing; one already closed stays
    // referenced until it is replaced.
    if(commonTwoBtnDialog!=null && commonTwoBtnDialog.isShowing()){
      commonTwoBtnDialog.cancel();
      commonTwoBtnDialog=null;
    }
  }
  public boolean hasConnected(){
    return isConnected;
  }
  // 断开
  public void disconnect(boolean btips){
    Log.e(TAG, "disconnect begin");
    //调用断开接口
    if(mBlueManager==null){
      mBlueManager=BlueManager.getInstance(sRegistrar.context());
      Log.e(TAG, "disconnect mBlueManager == null");
    }
    // With nothing connected, disconnect starts a fresh scan instead.
    if(connectedDevice==null){
      Log.e(TAG, "disconnect connectedDevice == null");
      scanDevices();
      return;
    }
    if(mBlueManager!=null && connectedDevice!=null) {
      Log.e(TAG, "disconnect mac="+connectedDevice.getDeviceMAC());
      // Set before disconnecting so onManagerDeviceDisconnected sees it: false keeps the dropped
      // device in the reported list.
      mBTips=btips;
      mBlueManager.disconnectDevice(connectedDevice);

      // Cleared at once, but isConnected stays true until the disconnected callback arrives.
      connectedDevice = null;

      Log.e(TAG, "disconnect end");
    }
  }
  // 搜索设备
  public void scanDevices(){
    // Clears any pending target so the scan results are only reported and never auto-connect.
    lastDeviceAddress=null;
    mBlueManager.scanForDevice(BlueManager.BFM | BlueManager.LET);
  }

  // 连接最后一次连接的设备
  public void connectLastDevice(){
    // Null when nothing was saved, so that scan only reports the list.
    lastDeviceAddress=preferences.getString(ANDROID_LAST_LF_BLUE_MAC,null);
    Log.e(TAG, "connectLastDevice lastDeviceAddress="+lastDeviceAddress);
    mBlueManager.scanForDevice(BlueManager.BFM | BlueManager.LET);
  }

  // 连接指定的设备
  public void connectDevice(String deviceName,String deviceMac){
    Log.e(TAG, "connectDevice deviceMac="+deviceMac);
    if(TextUtils.isEmpty(deviceMac)){
      callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,"");
      return;
    }
    // With no scan results yet, the MAC becomes the target and onManagerDevicesFound connects once
    // it appears.
    if(mDevices==null || mDevices.size()==0){
      Log.e(TAG, "connectDevice mDevices == null || mDevices.size() == 0");
      lastDeviceAddress=deviceMac;
      mBlueManager.scanForDevice(BlueManager.BFM | BlueManager.LET);
      return;
    }
    BlueDevice blueDevice=null;
    // If several entries share the MAC, the last one wins.
    for(int i=0;i<mDevices.size();i++){
      if(mDevices.get(i).getDeviceMAC().equals(deviceMac)){
        blueDevice=mDevices.get(i);
      }
    }

    if(blueDevice==null) {
      callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,"");
      return;
    }

    Log.e(TAG, "connectDevice isConnected="+isConnected);
    // Switching devices calls disconnect(false), which leaves mBTips false so the old device stays
    // listed; the delayed task sets it back to true after 2000 ms.
    if(isConnected){
      if(connectedDevice!=null && connectedDevice!=blueDevice) {
        Log.e(TAG, "connectDevice disconnect");
        disconnect(false);
      }
    }
    Log.e(TAG, "connectDevice connectDevice start");
    mBlueManager.connectDevice(blueDevice);

    HandlerUtil.postDelay(new Runnable() {
      @Override
      public void run() {
        Log.e(TAG, "connectDevice Runnable setBTips(true)");
        setBTips(true);
      }
    },2000);
  }

  // 蓝牙管理类回调
  @Override
  public void onManagerBLEAvailable(boolean b) {
    Log.e(TAG, "onManagerBLEAvailable available: " + b);

    // When BLE is unavailable, BlueManager opens the Bluetooth settings from the current Activity.
    if (!b) {
      mBlueManager.openBleSetting(sRegistrar.activity());
    }
  }

  @Override
  public void onManagerDevicesFound(List<BlueDevice> devices) {
    Log.e(TAG, "onManagerDevicesFound: " + devices.size());
    for(int i=0;i<devices.size();i++){
      Log.e(TAG, "onManagerDevicesFound devices mac=: " + devices.get(i).getDeviceMAC());
    }
    // The callback's own list is kept, so removeDeviceFromList later changes that same list.
    mDevices=devices;

    sendDevicesList();

    // When a target is pending and no device in this batch matches, a failure event is scheduled;
    // a later batch that matches cancels it.
    if(!TextUtils.isEmpty(lastDeviceAddress)) {
      Log.e(TAG, "onManagerDevicesFound lastDeviceAddress=" + lastDeviceAddress);
      for (BlueDevice blueDevice: devices) {
        if(blueDevice.getDeviceMAC().equals(lastDeviceAddress)) {
          Log.e(TAG, "onManagerDevicesFound ok ^_^");
          // Cancels any pending failure event before connecting and clears the target so later
          // batches do not connect again.
          HandlerUtil.removeCallbacks(errorRunnable);
          setBTips(true);
          mBlueManager.connectDevice(blueDevice);
          lastDeviceAddress=null;
          return;
        }
      }
      // 5秒后还没连上就提示连接失败
      showConnectError();
    }
    Log.e(TAG, "onManagerDevicesFound end\n\n");
  }
  /**
   * Each call restarts the 5-second timer; non-matching batches at 0 s and 3 s give a failure
   * event at 8 s, unless a match comes first.
   */
  private void showConnectError(){
    Log.e(TAG, "onManagerDevicesFound showConnectError");
    HandlerUtil.removeCallbacks(errorRunnable);
    HandlerUtil.postDelay(errorRunnable,5000);
  }
  private Runnable errorRunnable=new Runnable() {
    @Override
    public void run() {
      Log.e(TAG, "onManagerDevicesFound error errorRunnable");
      // A placeholder device carries the target MAC with an empty name, so Flutter learns which
      // address failed.
      BlueDevice bd=new BlueDevice();
      bd.setDeviceMAC(lastDeviceAddress);
      bd.setDeviceType("");

      String message=blueDeviceToJsonString(bd);
      callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,message);
      setBTips(true);
      // Clears the target so later scans go back to only reporting.
      lastDeviceAddress=null;
    }
  };
  /**
   * Sends a JSON array of {deviceName, deviceMAC} objects, taking deviceName from getDeviceType;
   * if building the JSON throws, no list event is sent.
   */
  private void sendDevicesList(){
    try {
      JSONArray data=new JSONArray();
      // Keeps the connected device visible even when the latest scan no longer reports it.
      if(isAddCurDevice()){
        // 如果当前连接的设备不在设备列表中，则将此连接的设备添加到第一个去
        JSONObject itemJson = new JSONObject();
        itemJson.putOpt("deviceName", connectedDevice.getDeviceType());
        itemJson.putOpt("deviceMAC", connectedDevice.getDeviceMAC());
        // The current device goes first, before the scanned devices.
        data.put(itemJson);
      }
      for(int i=0;i<mDevices.size();i++){
        JSONObject itemJson = new JSONObject();
        itemJson.putOpt("deviceName", mDevices.get(i).getDeviceType());
        itemJson.putOpt("deviceMAC", mDevices.get(i).getDeviceMAC());
        data.put(itemJson);
      }
      String message = data.toString();
      Log.e(TAG, "android sendDevicesList:" + message);
      callBackToFlutter(LFCallBackFlutterBean.STATE_DEVICE_LIST,message);
    } catch (Exception e) {

    }
  }
  // 当前连接的设备是否还需要重新添加到列表展示到页面
  private boolean isAddCurDevice(){
    // Matching is by MAC only.
    if(connectedDevice == null) return false;
    for (int i=0;i<mDevices.size();i++){
      if(connectedDevice.getDeviceMAC().equals(mDevices.get(i).getDeviceMAC())) return false;
    }
    return true;
  }
  // 获取当前连接的设备
  public String getCurConnectedDevice(){
    Log.e(TAG, "getCurConnectedDevice connectedDevice="+blueDeviceToJsonString(connectedDevice));
    return blueDeviceToJsonString(connectedDevice);
  }
  /**
   * Null gives an empty string, which getCurConnectedDevice returns when nothing is connected.
   */
  private String blueDeviceToJsonString(BlueDevice blueDevice){
    if(blueDevice==null) return "";

    try {
      JSONObject data=new JSONObject();
      data.putOpt("deviceName",blueDevice.getDeviceType());
      data.putOpt("deviceMAC",blueDevice.getDeviceMAC());
      return data.toString();
    } catch (Exception e) {

    }
    return "";
  }

  @Override
  public void onManagerDeviceConnected(BlueDevice blueDevice) {
    Log.e(TAG, "onManagerDeviceConnected begin getDeviceMAC="+blueDevice.getDeviceMAC());
    SharedPreferences.Editor editor=preferences.edit();
    editor.putString(ANDROID_LAST_LF_BLUE_MAC,blueDevice.getDeviceMAC());
    // commit writes the MAC synchronously, so connectLastDevice can read it at once.
    editor.commit();

    isConnected=true;

    connectedDevice=blueDevice;

    String message=blueDeviceToJsonString(blueDevice);
    callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_OK,message);
    Log.e(TAG, "onManagerDeviceConnected end");
  }

  @Override
  public void onManagerDeviceConnectFailed(BlueDevice blueDevice) {
    Log.e(TAG, "onManagerDeviceConnectFailed begin getDeviceMAC="+blueDevice.getDeviceMAC());
    // connectedDevice keeps its previous value on failure.
    isConnected=false;

    String message=blueDeviceToJsonString(blueDevice);
    callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,message);
    Log.e(TAG, "onManagerDeviceConnectFailed end");
  }
  /**
   * Removes only the first entry whose MAC matches.
   */
  void removeDeviceFromList(BlueDevice blueDevice){
    for(int i=0;i<mDevices.size();i++){
      if(mDevices.get(i).getDeviceMAC().equals(blueDevice.getDeviceMAC())) {
        mDevices.remove(i);
        break;
      }
    }
  }
  @Override
  public void onManagerDeviceDisconnected(BlueDevice blueDevice) {
    Log.e(TAG, "onManagerDeviceDisconnected begin getDeviceMAC="+blueDevice.getDeviceMAC());

    isConnected=false;
    connectedDevice=null;

    String message=blueDeviceToJsonString(blueDevice);
    callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_LOST,message);

    // After disconnect(false), mBTips is false, so the dropped device stays in the list that is
    // sent next.
    if(mBTips) {
      removeDeviceFromList(blueDevice);
    }

    sendDevicesList();

    Log.e(TAG, "onManagerDeviceDisconnected end");
  }

  // 蓝牙设备回调
  @Override
  public void onScanStateWithDevice(BlueDevice device, String scanState) {
    // Scan-state, back-fat and ear-tag readings are all passed to Flutter as raw strings, each
    // under its own code.
    callBackToFlutter(LFCallBackFlutterBean.STATE_DEVICE_STATE,scanState);
  }

  @Override
  public void onBackFatWithDevice(BlueDevice device, String backFat) {
    callBackToFlutter(LFCallBackFlutterBean.STATE_BACKFAT,backFat);
  }

  @Override
  public void onEarTagWithDevice(BlueDevice device, String earTag) {
    Log.e(TAG, "onEarTagWithDevice earTag="+earTag);
    callBackToFlutter(LFCallBackFlutterBean.STATE_EARTAG,earTag);
  }
  /**
   * Returns a fixed string, so Flutter can check that the method channel is working.
   */
  public String test(){
    return "666";
  }

}
