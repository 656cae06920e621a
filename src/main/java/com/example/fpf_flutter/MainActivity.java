/*
 * Hosts the Flutter UI and bridges it to a handheld UHF RFID reader. Flutter calls arrive on
 * YzUhfPlugin's action channel and are dispatched to methods that change reader state on the
 * calling thread or queue Messages for a single HandlerThread worker, which owns all blocking
 * reader I/O. Tags found by the worker are de-duplicated against a lock-guarded list, given a
 * beep, and posted to a main-looper Handler that sends them to Flutter as JSON through
 * HandHeldHelper. Volatile flags shared by both threads gate key presses, end the mass-read loop,
 * and track setup. Flutter must call rfid#init before reads run, because only initUhfCallBack
 * opens the read view.
 */
package com.example.fpf_flutter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.fpf_flutter.helper.EasyPermissionsHelper;
import com.rscja.deviceapi.RFIDWithUHF;
import com.yz.yz_amap.utils.GsonUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import yz.yz_loading.YzLoadingPlugin;
import yz.yz_uhf.HandHeldHelper;
import yz.yz_uhf.TagInfoModel;
import yz.yz_uhf.YzUhfPlugin;

/**
 * Also receives EasyPermissions callbacks; the onRequestPermissionsResult override below routes
 * the raw platform result to them.
 */
public class MainActivity extends FlutterActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Values for readMode, which setSingleTagMode and setTagsMode write.
     */
    public static final int SINGLE_MODE = 1;
    public static final int MASS_MODE = 3;

    /**
     * Message.what codes. The worker Handler handles the two read codes and the two mode codes;
     * the main Handler handles the two read codes and the not-ok code, so the read codes are used
     * in both directions.
     */
    public static final int ACTION_READ_SINGLE_TAG = 241;
    public static final int ACTION_READ_TAGS = 242;
    public static final int ACTION_READ_NOT_OK_TAG = 243;
    public static final int ACTION_SINGLE_MODE = 244;
    public static final int ACTION_MASS_MODE = 245;


    ProgressDialog uhfProgressDialog;
    public RFIDWithUHF rfidWithUHF;

    private Handler threadHandler;
    private Handler handlerUI;
    private HandlerThread handlerThread;

    /**
     * Tag-type code passed to HandHeldHelper when reads are decoded; written on the main thread
     * and read on the worker, hence volatile.
     */
    private volatile int currentReadTagType;
    private int readMode = SINGLE_MODE;
    /**
     * Set for the span of one single read; onKeyUp ignores the trigger while it is true.
     */
    private volatile boolean isReadingSingleTag;
    /**
     * True whenever no mass-read loop should run; readTags clears it after inventory starts and
     * the loop exits on its next pass once it is set again.
     */
    private volatile boolean isStopReadTags;
    /**
     * Raised while a mode, power or stop change is in progress so onKeyUp ignores the trigger
     * keys.
     */
    private volatile boolean isUhfSetting;
    /**
     * Set from the init result and ANDed with the reader reference and isInReadView in
     * canOperateUhf.
     */
    private boolean isInitRFIDSuccess = false;
    private boolean isInReadView = false;

    // sound
    private SoundPool soundPool;
    private float volumeRatio;
    private AudioManager audioManager;
    private int okSoundId;
    private int errorSoundId;


    public static final int REQUEST_APP_PERMISSIONS = 2019;
    public String[] appPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
    };

    /**
     * Tags already reported in this session, used for de-duplication through List.contains, so
     * TagInfoModel equality decides what counts as a repeat. Read and written only in synchronized
     * methods, because the worker and main threads both touch it.
     */
    private List<TagInfoModel> readTagList;


    /**
     * 请求app必要的权限
     */
    private void requestPermissions() {
        // Asks only when at least one of the listed permissions is missing.
        if (!EasyPermissionsHelper.hasPermissions(this, appPermissions)) {
            EasyPermissionsHelper.requestPermissions(this, "请同意以下权限才能正常使用！", REQUEST_APP_PERMISSIONS, appPermissions);
        }
    }

    /**
     * 权限请求成功的回调函数
     *
     * @param requestCode 权限请求码
     * @param perms       成功授予的权限
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Re-prompts unless the grant came from this request code and covers every listed
        // permission; for example, 6 of the 8 granted asks again, and the denied callback then
        // closes the activity.
        if (perms.size() > 0) {
            if (requestCode != REQUEST_APP_PERMISSIONS || appPermissions.length != perms.size()) {
                EasyPermissionsHelper.requestPermissions(this, "请同意以下权限才能正常使用！", REQUEST_APP_PERMISSIONS, appPermissions);
            }
        } else {
            EasyPermissionsHelper.requestPermissions(this, "请同意以下权限才能正常使用！", REQUEST_APP_PERMISSIONS, appPermissions);
        }
    }

    /**
     * 权限请求失败的回调函数
     *
     * @param requestCode 权限请求码
     * @param perms       失败的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any denied permission from the app request closes the activity after the toast.
        if (REQUEST_APP_PERMISSIONS == requestCode && perms.size() > 0) {
            Toast.makeText(getApplicationContext(), "需要您同意相关权限才能正常使用", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the platform result into EasyPermissions so onPermissionsGranted and
        // onPermissionsDenied fire.
        EasyPermissionsHelper.takeOverPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Releases the reader before the framework stops the activity; onResume initializes it
        // again.
        appOnStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-creates the reader only if Flutter was on the read screen, because appOnStop freed
        // it.
        appOnResume();
    }

    @Override
    protected void onDestroy() {
        appOnDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.v("zxxk", "key up");
        // Only key codes 139 and 280 are handled, and not while a setting or a single read runs.
        // The key is consumed even when the reader cannot operate, so it never reaches the default
        // handler; the read itself is started by Flutter through the read button.
        if ((!isUhfSetting && !isReadingSingleTag) && (139 == keyCode || 280 == keyCode)) {
            // Needs a reader that initialized and an open read view; otherwise the key is still
            // swallowed.
            if (canOperateUhf()) {
                // 发消息到界面层点击扫描按钮
                HandHeldHelper.nativeToFlutter("rfid#click_read_btn", "");
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back closes the plugin's loading dialog instead of leaving the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && YzLoadingPlugin.getInstance().isShowing(this)) {
            YzLoadingPlugin.getInstance().hideLoadingDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after GeneratedPluginRegistrant.registerWith, which configureFlutterEngine does
     * first. Every branch acknowledges with success before doing the work, so Flutter receives
     * true even when the action is skipped because the read view is closed.
     */
    private void appOnCreate() {
        // 方法调用处理
        YzUhfPlugin.actionMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                String action = call.method;
                Log.v("zxxm", ">>>mehod=" + action);
                switch (action) {
                    case "rfid#init":
                        result.success(true);
                        // The JSON list of tags Flutter already holds seeds readTagList, so those
                        // tags are reported as repeats.
                        String tagListJson = call.argument("KEY_READED_TAG_LIST");
                        List<TagInfoModel> readedTagList = GsonUtil.toListClass(tagListJson, TagInfoModel.class);
                        initUHF(readedTagList);
                        break;
                    case "rfid#single_tag_mode":
                        result.success(true);
                        // 单次扫描
                        if (isInReadUhfView()) {
                            // toPower maps a missing or non-positive argument to -1, which makes
                            // the mode setter change nothing on the reader.
                            setSingleTagMode(toPower(call.arguments));
                        }

                        break;
                    case "rfid#tags_mode":
                        result.success(true);
                        // 循环扫描
                        if (isInReadUhfView()) {
                            setTagsMode(toPower(call.arguments));
                        }
                        break;
                    case "rfid#single_tag":
                        result.success(true);
                        if (isInReadUhfView()) {
                            readSingleTagAction();
                        }
                        break;
                    case "rfid#tags":
                        result.success(true);
                        // 循环扫描
                        if (isInReadUhfView()) {
                            readTagsAction();
                        }
                        break;
                    case "rfid#clear_readed_tags":
                        result.success(true);
                        clearReadTagList();
                        break;
                    case "rfid#stop_read_tags":
                        result.success(true);
                        stopReadTagsAction();
                        break;
                    case "rfid#stop_read_rfid":
                        result.success(true);
                        stopReadUhf();
                        break;
                    // Only acknowledges; the reader is released in onStop and onDestroy.
                    case "rfid#free_rfid":
                        result.success(true);
                        break;
                    case "rfid#is_hand_held":
                        result.success(HandHeldHelper.isHandHeld());
                        break;
                    case "rfid#remove_tag":
                        result.success(true);
                        // The argument must be a JSON string of one tag; removing it lets the same
                        // tag be reported again.
                        TagInfoModel tagInfoModel = GsonUtil.toBean((String) call.arguments, TagInfoModel.class);
                        removeTag(tagInfoModel);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });

        // Init success is cleared here; it becomes true only after an InitTask or a re-applied tag
        // type succeeds.
        isInitRFIDSuccess = false;
        initSound();
    }

    private void appOnResume() {
        if (isInReadUhfView()) {
            appResumeInitUhf();
        }
    }

    private void appOnStop() {
        // onStop runs on the main thread, so runOnUiThread executes the runnable at once and the
        // flag covers the whole stop, notify and free sequence before it is cleared below.
        isUhfSetting = true;
        dismissUhfProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("zxxtag", "stop");
                stopReadTags();
                HandHeldHelper.nativeToFlutter("rfid#app_stop", "");
                try {
                    // Gives the reader a moment after stopInventory before free is called.
                    Thread.sleep(100);
                    freeUhf();
                } catch (Exception e) {
                    Log.v("zxxe", "appOnStop>>>>>>>>>e=" + e);
                }
            }
        });
        isUhfSetting = false;
    }

    private void appOnDestroy() {
        freeUhf();
        // The sound pool is released only here, so sounds stay loaded across stop and resume.
        soundPool.release();
    }

    /**
     * Synchronized with the tag-list methods, so the list is replaced atomically with Flutter's
     * copy. An already initialized reader only gets its tag type re-applied; otherwise the
     * singleton is fetched and InitTask runs init off the main thread, reporting through
     * initUhfCallBack.
     */
    public synchronized void initUHF(List<TagInfoModel> readedTagList) {
        showUhfProgressDialog("正在初始化...");
        isStopReadTags = true;
        isUhfSetting = false;
        // Every init starts with the default tag type 4, which the else branch and InitTask then
        // apply to the reader.
        toDefaultReadTagType();
        if (readTagList == null) {
            readTagList = new ArrayList<>();
        } else {
            readTagList.clear();
        }
        if (readedTagList != null) {
            readTagList.addAll(readedTagList);
        }

        // Both a live reference and a recorded success are needed to skip re-initialization.
        if (!isInitUhfSuccess()) {
            try {
                rfidWithUHF = RFIDWithUHF.getInstance();
            } catch (Exception ex) {
                Log.e("zxxe", "init " + ex.toString());
                dismissUhfProgressDialog();
                initUhfCallBack(isInitUhfSuccess());
                return;
            }
            if (rfidWithUHF != null) {
                new InitTask().execute();
            }
        } else {
            isInitRFIDSuccess = changeReadTagTypeMode(currentReadTagType);
            if (!isInitRFIDSuccess) {
                showInitReadErrorHint();
            }
            initUhfCallBack(isInitUhfSuccess());
        }
    }

    /**
     * 恢复uhf
     */
    private void appResumeInitUhf() {
        // Unlike initUHF, always clears the success flag and re-runs init, since appOnStop freed
        // the reader, and it keeps readTagList so tags seen before the pause still count as
        // repeats.
        showUhfProgressDialog("正在初始化...");
        isStopReadTags = true;
        isInitRFIDSuccess = false;
        isUhfSetting = false;
        toDefaultReadTagType();

        try {
            rfidWithUHF = RFIDWithUHF.getInstance();
        } catch (Exception ex) {
            Log.e("zxxe", "init " + ex.toString());
            dismissUhfProgressDialog();
            initUhfCallBack(isInitUhfSuccess());
            return;
        }
        if (rfidWithUHF != null) {
            new InitTask().execute();
        }
    }

    private void stopReadUhf() {
        // 停止uhf读
        toDefaultReadTagType();
        // Closing the read view makes canOperateUhf false and the channel read actions no-ops
        // until the next init callback.
        isInReadView = false;
        stopReadTags();
    }

    /**
     * 释放资源
     */
    public void freeUhf() {
        // Stops the loop and quits the worker before free, so no queued message reaches the reader
        // afterwards; readTags and InitTask copy the field and treat null as stop.
        dismissUhfProgressDialog();
        stopReadTags();
        releaseThread();

        if (rfidWithUHF != null) {
            boolean isFreeSuccess = rfidWithUHF.free();
            rfidWithUHF = null;
            Log.v("zxxinit", ">>>>>free uhf =" + isFreeSuccess);
        }
    }

    /**
     * 初始uhf 后回调
     */
    private void initUhfCallBack(boolean isInitSuccess) {
        // Sends "true" or "false" as a string to Flutter on the main thread. isInReadView is set
        // even on failure, so the channel actions run but canOperateUhf still blocks real reads.
        Log.v("zxxrfid", "initUhfCallBack>>>>" + isInitSuccess);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HandHeldHelper.nativeToFlutter("rfid#init_callback", "" + isInitSuccess);
                dismissUhfProgressDialog();
            }
        });
        isInReadView = true;
    }

    /**
     * 释放线程
     */
    private void releaseThread() {
        if (handlerThread != null) {
            // Looper.quit discards messages not yet handled; nulling both references makes
            // doInThread build a fresh thread and handler next time.
            handlerThread.getLooper().quit();
            handlerThread = null;
            threadHandler = null;
        }
    }

    /**
     * 读标签模式设置为单个读
     */
    public void setSingleTagMode(int power) {
        // Stops any mass loop so the worker becomes free for the power message. With power above
        // zero the worker sets it and then clears the dialog and isUhfSetting; otherwise both are
        // cleared here and the reader keeps its old power.
        isUhfSetting = true;
        showSetReadModeLoading();
        readMode = SINGLE_MODE;
        stopReadTags();
        Log.v("zxxt", "change mode  " + Process.myPid());
        Log.v("zxxp", "set single mode power " + power);
        if (power > 0) {
            Message message = Message.obtain();
            message.what = ACTION_SINGLE_MODE;
            message.arg1 = power;
            doInThread(message);
        } else {
            isUhfSetting = false;
            dismissUhfProgressDialog();
        }
    }

    /**
     * 读标签模式设置为循环读
     */
    public void setTagsMode(int power) {
        // Same flow as setSingleTagMode, differing only in readMode and the Message code.
        isUhfSetting = true;
        showSetReadModeLoading();
        readMode = MASS_MODE;
        stopReadTags();
        Log.v("zxxp", "set mass mode power " + power);
        if (power > 0) {
            Message message = Message.obtain();
            message.what = ACTION_MASS_MODE;
            message.arg1 = power;
            doInThread(message);
        } else {
            isUhfSetting = false;
            dismissUhfProgressDialog();
        }
    }

    /**
     * 读单个标签
     */
    public void readSingleTagAction() {
        // The flag is cleared by readSingleTagFinish on the worker after every outcome, which also
        // ends the loading dialog.
        isReadingSingleTag = true;
        showReadingSingleTagLoading();
        Log.v("zxxrfid", "readSingleTagAction  rfidWithUHF=" + rfidWithUHF);
        Message message = Message.obtain();
        message.what = ACTION_READ_SINGLE_TAG;
        doInThread(message);
    }

    /**
     * 读多个标签
     */
    public void readTagsAction() {
        Log.v("zxxrfid", "readTagsAction  rfidWithUHF=" + rfidWithUHF);
        // Ends a running loop first; the worker can take this message only after that loop
        // returns.
        stopReadTags();
        Message message = Message.obtain();
        message.what = ACTION_READ_TAGS;
        doInThread(message);
    }

    private void setPower(int power) {
        Log.v("zxxrfid", "setPower=" + power);
        if (rfidWithUHF != null) {
            rfidWithUHF.setPower(power);
        }
    }

    /**
     * Clamps to 1..30 and returns -1 for absent or non-positive values; for example 45 gives 30,
     * 12 gives 12, and 0 gives -1. A non-null argument must be an Integer, or the cast fails.
     */
    private int toPower(Object arguments) {
        if (arguments == null) {
            return -1;
        }
        Integer power = (Integer) arguments;
        if (power == null) {
            return -1;
        }

        power = power > 0 ? power : -1;
        power = power > 30 ? 30 : power;
        return power;
    }

    /**
     * Serializes all reader I/O on one lazily created worker thread, handled in queue order. A
     * mass read holds the thread in its loop, so later messages wait until isStopReadTags ends it.
     */
    private void doInThread(Message message) {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("uhf_handler_thread");
            handlerThread.start();
        }

        if (threadHandler == null) {
            threadHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg != null) {
                        int what = msg.what;
                        Log.v("zxxh", "doInThread>>>>" + what);

                        if (ACTION_READ_SINGLE_TAG == what) {
                            Log.i("zxxrfid", "ACTION_READ_SINGLE_TAG");
                            readSingleTag();
                        } else if (ACTION_READ_TAGS == what) {
                            Log.v("zxxt", "doInThread  " + Process.myPid());
                            readTags();
                        } else if (ACTION_SINGLE_MODE == what) {
                            // Both mode codes set power the same way; the mode difference is kept
                            // only in readMode.
                            setPower(msg.arg1);
                            dismissUhfProgressDialog();
                            isUhfSetting = false;
                        } else if (ACTION_MASS_MODE == what) {
                            setPower(msg.arg1);
                            dismissUhfProgressDialog();
                            isUhfSetting = false;
                        }
                    }
                }
            };
        }

        threadHandler.sendMessage(message);
    }

    /**
     * Runs on the main looper. Tag objects are converted to JSON here and forwarded to Flutter
     * only when the JSON is non-empty; the mass-read and not-ok results are also handed to
     * HandHeldHelper.toWrite first.
     */
    private void doInUIThread(Message message) {
        if (handlerUI == null) {
            handlerUI = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg != null) {
                        int what = msg.what;
                        Log.v("zxxh", "doInUIThread>>>>" + what);

                        if (ACTION_READ_SINGLE_TAG == what) {
                            // 单次读
                            String result = GsonUtil.toJson(msg.obj);
                            if (!TextUtils.isEmpty(result)) {
                                // show tag
                                HandHeldHelper.nativeToFlutter("rfid#receive_single_tag", result);
                            }
                        } else if (ACTION_READ_TAGS == what) {
                            // 循环读
                            String result = GsonUtil.toJson(msg.obj);
                            HandHeldHelper.toWrite(result);
                            if (!TextUtils.isEmpty(result)) {
                                // show tag
                                HandHeldHelper.nativeToFlutter("rfid#receive_tags", result);
                            }
                        } else if (ACTION_READ_NOT_OK_TAG == what) {
                            String result = GsonUtil.toJson(msg.obj);
                            HandHeldHelper.toWrite(result);
                            if (!TextUtils.isEmpty(result)) {
                                // show tag
                                HandHeldHelper.nativeToFlutter("rfid#receive_not_ok_tag", result);
                            }
                        }
                    }
                }
            };
        }

        handlerUI.sendMessage(message);
    }

    /**
     * 读单个标签信息
     */
    private void readSingleTag() {
        // Runs on the worker. The empty-tag check comes before isTagReaded, which adds to the list
        // as a side effect, so an empty tag is never recorded; empty and repeated tags both take
        // the repeat-hint path.
        if (canOperateUhf()) {
            // 读单个标签
            String[] s = rfidWithUHF.inventorySingleTagEPC_TID_USER();
            TagInfoModel tagInfoModel = HandHeldHelper.toTagInfoFromSingleMode(rfidWithUHF, currentReadTagType, s);
            if (tagInfoModel != null) {
                if (!TextUtils.isEmpty(tagInfoModel.getShowTag()) && !isTagReaded(tagInfoModel)) {
                    showReadOKHint();
                    Message message = Message.obtain();
                    message.what = ACTION_READ_SINGLE_TAG;
                    message.obj = tagInfoModel;
                    doInUIThread(message);
                } else {
                    //show read repeat hint
                    showReadRepeatHint();
                }
            } else {
                showReadErrorHint();
            }
        } else {
            showInitReadErrorHint();
        }
        // Runs on every path, so Flutter always gets the finish event and the loading dialog
        // always closes.
        dismissUhfProgressDialog();
        readSingleTagFinish();
    }

    /**
     * 循环读
     */
    private void readTags() {
        Log.v("zxxrfid", "readTagList  rfidWithUHF=" + rfidWithUHF);
        if (canOperateUhf()) {
            // Inventory must start before the loop; the loop then polls the buffer on every pass
            // and forwards only tags with non-empty text that are not yet in readTagList, each
            // with the OK beep.
            if (rfidWithUHF.startInventoryTag(0, 0)) {
                isStopReadTags = false;
                Log.i("zxxrfid", "ACTION_READ_TAGS");
                while (!isStopReadTags) {
                    // freeUhf may null the reader from the UI thread while the loop is running, so
                    // the field is read once on every pass and the loop ends instead of
                    // dereferencing null.
                    RFIDWithUHF uhf = rfidWithUHF;
                    if (uhf == null) {
                        isStopReadTags = true;
                        return;
                    }
                    String[] s = uhf.readTagFromBuffer();
                    // Null or empty results are skipped silently, so empty polls neither beep nor
                    // end the loop.
                    TagInfoModel tagInfoModel = HandHeldHelper.toTagInfoFromMassMode(uhf, currentReadTagType, s);
                    if (tagInfoModel != null && !TextUtils.isEmpty(tagInfoModel.getShowTag())) {
                        boolean isReaded = isTagReaded(tagInfoModel);
                        if (!isReaded) {
                            showReadOKHint();
                            Message message = Message.obtain();
                            message.what = ACTION_READ_TAGS;
                            message.obj = tagInfoModel;
                            doInUIThread(message);
                        }
                    }
                }
            } else {
                // A failed start leaves isStopReadTags true, so no loop runs.
                stopReadTags();
            }
        } else {
            showInitReadErrorHint();
        }
    }

    /**
     * Called on the main thread while the worker may be inside the readTags loop; setting the flag
     * ends that loop on its next check.
     */
    public void stopReadTagsAction() {
        showSetReadTagTypeLoading();
        isUhfSetting = true;
        // A mass read still queued behind other work is dropped, so it does not start after the
        // stop.
        if (threadHandler != null) {
            threadHandler.removeMessages(ACTION_READ_TAGS);
        }
        if (!isStopReadTags) {
            isStopReadTags = true;
            if (rfidWithUHF != null) {
                rfidWithUHF.stopInventory();
            }
        }
        dismissUhfProgressDialog();
        isUhfSetting = false;
    }

    /**
     * 停止循环读
     */
    public void stopReadTags() {
        // Calls stopInventory only when a loop is marked running, so repeated calls are harmless.
        if (!isStopReadTags) {
            isStopReadTags = true;
            if (rfidWithUHF != null) {
                rfidWithUHF.stopInventory();
            }
        }
    }

    /**
     * 将16进制的string转换为末15位的十进制标签
     */
    private String changeToYZTag(String hexTag) {
        // Parses hex to decimal and keeps the last 15 digits, or returns "" for shorter numbers;
        // hex 38D7EA4C68000 is 1000000000000000 (16 digits) and yields fifteen zeros, while FF
        // gives 255 and so "". Non-hex text makes BigInteger throw NumberFormatException.
        if (TextUtils.isEmpty(hexTag)) {
            return "";
        }
        BigInteger bigInteger = new BigInteger(hexTag, 16);
        String decimalTag = bigInteger.toString(10);
        if (!TextUtils.isEmpty(decimalTag)) {
            decimalTag = decimalTag.trim();
            int length = decimalTag.length();
            if (length >= 15) {
                return decimalTag.substring(length - 15, length);
            }
        }
        return "";
    }

    /**
     * 读取到的标签集合是否有效
     */
    private boolean isListValid() {
        return readTagList != null;
    }

    /**
     * 清空读取到的标签集合
     */
    private synchronized void clearReadTagList() {
        // Also clears Flutter's seeded tags, so every tag is reported again afterwards.
        if (readTagList != null) {
            readTagList.clear();
        }
    }

    /**
     * 移除当前删除的标签
     */
    private synchronized void removeTag(TagInfoModel tagInfoModel) {
        if (tagInfoModel != null && readTagList != null && readTagList.contains(tagInfoModel)) {
            // Removes the first element equal to the argument.
            readTagList.remove(tagInfoModel);
        }
    }

    /**
     * 检查当前标签是否重复
     */
    private synchronized boolean isTagReaded(TagInfoModel tagInfoModel) {
        // Check and insert happen under one lock, so two threads cannot both report a tag as new.
        // A null tag counts as read and is never forwarded; the first sighting of a tag returns
        // false and records it, the second returns true.
        if (tagInfoModel == null) {
            return true;
        }
        if (readTagList == null) {
            readTagList = new ArrayList<>();
            readTagList.add(tagInfoModel);
            return false;
        } else if (readTagList.contains(tagInfoModel)) {
            return true;
        } else {
            readTagList.add(tagInfoModel);
            return false;
        }
    }

    private void showInitReadErrorHint() {
        Toast.makeText(this,
                "初始化失败，请重新进入界面！", Toast.LENGTH_SHORT).show();
    }

    private void showReadErrorHint() {
        // Error sound and toast; reached from the worker thread, which has its own Looper.
        playSound(errorSoundId);
        Toast.makeText(this,
                "读取耳标失败，请靠近耳标！", Toast.LENGTH_SHORT).show();
    }

    private void showReadRepeatHint() {
        playSound(errorSoundId);
        Toast.makeText(this,
                "重复耳标", Toast.LENGTH_SHORT).show();
    }

    private void showReadNotOkHint() {
        playSound(errorSoundId);
        Toast.makeText(this,
                "不合格耳标", Toast.LENGTH_SHORT).show();
    }

    private void showReadOKHint() {
        // OK reads only beep, with no toast.
        playSound(okSoundId);
    }

    private String stringNotNull(String s) {
        // Null becomes "" and any other string is trimmed.
        return s == null ? "" : s.trim();
    }

    /**
     * uhf 是否初始化成功
     */
    private boolean isInitUhfSuccess() {
        return rfidWithUHF != null && isInitRFIDSuccess;
    }

    /**
     * uhf 是否可操作
     */
    private boolean canOperateUhf() {
        // Unlike isInitUhfSuccess, also requires Flutter to be on the read screen.
        return rfidWithUHF != null && isInitRFIDSuccess && isInReadView;
    }

    /**
     * 是否为扫描界面
     */
    private boolean isInReadUhfView() {
        return isInReadView;
    }

    /**
     * 换到默认的读模式
     */
    private void toDefaultReadTagType() {
        // Tag type code 4 is the value HandHeldHelper receives as the default.
        setCurrentReadTagType(4);
    }

    public void setCurrentReadTagType(int currentReadTagType) {
        this.currentReadTagType = currentReadTagType;
    }

    /**
     * 把单次读标签类型切换到标准模式
     */
    private void changeToDefaultReadTagTypeModeOnceRead() {
        // Waits 500 ms, then switches the reader to type 4; currentReadTagType changes only if the
        // switch succeeded, and isUhfSetting blocks the keys meanwhile.
        if (currentReadTagType != 4) {
            try {
                isUhfSetting = true;
                Thread.sleep(500);
                boolean isSuccess = changeReadTagTypeMode(4);
                if (isSuccess) {
                    toDefaultReadTagType();
                }
                isUhfSetting = false;
            } catch (Exception e) {
                Log.v("zxxe", "changeToDefaultReadTagTypeModeOnceRead>>>>>>>>>e=" + e);
            }
        }
    }

    /**
     * 单次读完成时回调
     */
    private void readSingleTagFinish() {
        // Cleared on the worker before Flutter is told, so the trigger key works again as soon as
        // the event arrives.
        isReadingSingleTag = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HandHeldHelper.nativeToFlutter("rfid#read_single_tag_finish", "");
            }
        });
    }

    /**
     * 设置读模式时的loading提示
     */
    private void showSetReadModeLoading() {
        showUhfProgressDialog("加载中...");
    }

    /**
     * 设置读标签类型时的loading提示
     */
    private void showSetReadTagTypeLoading() {
        showUhfProgressDialog("加载电子耳标策略...");
    }

    /**
     * 显示正在读取的loading提示
     */
    private void showReadingSingleTagLoading() {
        showUhfProgressDialog("正在读取...");
    }

    /**
     * 显示加载框
     */
    private void showUhfProgressDialog(String loadingMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already on screen is reused and only its message changes, so only one
                // stays open; it cannot be dismissed by the user and closes only through
                // dismissUhfProgressDialog.
                if (uhfProgressDialog == null || !uhfProgressDialog.isShowing()) {
                    uhfProgressDialog = new ProgressDialog(MainActivity.this);
                }
                uhfProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                uhfProgressDialog.setMessage(loadingMsg);
                uhfProgressDialog.setCancelable(false);
                uhfProgressDialog.setCanceledOnTouchOutside(false);
                uhfProgressDialog.show();
            }
        });
    }

    /**
     * 移除加载框
     */
    private void dismissUhfProgressDialog() {
        // Posted to the main thread so callers on the worker can use it; errors from canceling are
        // ignored and the reference is cleared for the next show.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uhfProgressDialog != null) {
                    try {
                        uhfProgressDialog.cancel();
                        uhfProgressDialog = null;
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * 读取设置的功率
     */
    private int getModePower(int action) {
        // Reads the file the Flutter shared_preferences plugin writes, whose keys carry the
        // "flutter." prefix; defaults are 10 for single mode and 30 for mass mode.
        SharedPreferences sp = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        if (ACTION_SINGLE_MODE == action) {
            return sp.getInt("flutter.KEY_SINGLE_MODE_POWER", 10);
        } else {
            return sp.getInt("flutter.KEY_MASS_MODE_POWER", 30);
        }
    }

    /**
     * 初始化声音资源
     */
    private void initSound() {
        // API 21 and later use the builder with one stream, so a new beep replaces a playing one;
        // older versions use the constructor with ten streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        }
        // Loading is asynchronous; playSound uses the returned ids.
        okSoundId = soundPool.load(this, R.raw.barcodebeep, 1);
        errorSoundId = soundPool.load(this, R.raw.serror, 1);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public void playSound(int soundId) {
        float audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);    //返回当前AudioManager对象的最大音量值
        // Scales by the current music-stream level; for example level 6 of max 15 gives 0.4 on
        // both channels.
        volumeRatio = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioMaxVolume;
        try {
            soundPool.play(soundId, volumeRatio,  //播放音乐
                    volumeRatio,  //左右声道音量的比例
                    1,  //优先级
                    0,  //循环，0表示不循环，-1表示一直循环
                    1); //播放速度  0.5~2.0 0.5是一半速 2.0就是2倍速
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Plugins must be registered before appOnCreate reads YzUhfPlugin's channel; permissions
        // are requested afterwards.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        appOnCreate();
        // 申请权限
        requestPermissions();
    }

    private boolean changeReadTagTypeMode(int mode) {
        return HandHeldHelper.changeReadTagTypeMode(rfidWithUHF, mode);
    }

    /**
     * doInBackground runs the blocking init off the main thread; onPostExecute runs on the main
     * thread and records the outcome.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // freeUhf may have nulled the reader when the app stopped before this ran.
            RFIDWithUHF uhf = rfidWithUHF;
            // Short-circuits to false when the reader was freed before the task ran.
            return uhf != null && uhf.init();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            dismissUhfProgressDialog();
            Log.v("zxxinit", "0>>>>" + status + ">>>>>rfidWithUHF=" + rfidWithUHF);
            // Success also requires the tag type to be applied, so a failed type change counts as
            // a failed init.
            isInitRFIDSuccess = status;
            if (isInitRFIDSuccess) {
                // 初始成功，在改变一下标签读取类型
                isInitRFIDSuccess = changeReadTagTypeMode(currentReadTagType);
            }
            Log.v("zxxinit", "1>>>>" + status + ">>>>>rfidWithUHF=" + rfidWithUHF);
            if (!isInitRFIDSuccess) {
                showInitReadErrorHint();
            }
            // isInitUhfSuccess reads the field again, so a reader freed during init is reported as
            // failure.
            initUhfCallBack(isInitUhfSuccess());
        }
    }
}
