/*
 * Drives MainActivity's UHF reader channel as Dart would, putting tags in RFIDWithUHF's field with
 * putTag and emptying it with clearField. Init and reads finish on other threads and answer
 * through native-to-Dart calls, so init and readSingle send a call and then wait for that
 * callback. The tests cover start-up, permissions, hand-held detection, init success and failure,
 * power changes, single and mass reads with repeat tracking, cleared and removed tags, read keys,
 * and the stop and resume cycle.
 */
package com.example.fpf_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Environment;
import android.view.KeyEvent;

import com.rscja.deviceapi.RFIDWithUHF;
import com.yz.yz_amap.utils.GsonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import yz.yz_uhf.TagInfoModel;

public class MainActivityUhfTest extends AppTestBase {
    private static final String UHF = "com.yz.uhf/action";
    private static final String EPC_A = "E28011700000020A1B2C3D4E";
    /**
     * TAG_A is EPC_A's last 15 characters, the form used by the reports and the read-tag list.
     */
    private static final String TAG_A = "000020A1B2C3D4E";
    private static final String EPC_B = "E28011700000020A1B2C3D99";

    /**
     * The call replies true at once; success or failure only shows in the later
     * rfid#init_callback.
     */
    private void init(String readTagListJson) {
        assertEquals(true, call(UHF, "rfid#init", Collections.singletonMap("KEY_READED_TAG_LIST", readTagListJson)).result);
        idleUntil(() -> !sent("rfid#init_callback").isEmpty());
    }

    private void readSingle() {
        // Counted before the call, so the wait ends on this read's own finish, which comes once
        // per read whatever the outcome.
        int finished = sent("rfid#read_single_tag_finish").size();
        call(UHF, "rfid#single_tag", null);
        idleUntil(() -> sent("rfid#read_single_tag_finish").size() > finished);
    }

    @Test
    public void startRegistersPluginsLoadsSoundsAndRequestsPermissions() {
        // Each channel answering shows its plugin was registered at launch; e.g. distanceLocation
        // with an empty map replies -1.0, and test replies 666.
        assertEquals(false, call("com.yz.loading", "isShowing", null).result);
        assertEquals(true, call(UHF, "rfid#free_rfid", null).result);
        assertEquals(-1.0, call("com.yz.amamp/location", "distanceLocation", Collections.emptyMap()).result);
        assertEquals("666", call("com.yingzi.method/yingzi_flutter_lfeartag", "test", null).result);
        assertEquals(false, call("com.yingzi.method/yingzi_flutter_ddlogin", "isDDAppInstalled", null).result);
        // The launch itself requests appPermissions under REQUEST_APP_PERMISSIONS.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_APP_PERMISSIONS, request.requestCode);
        assertEquals(Arrays.asList(activity.appPermissions), Arrays.asList(request.requestedPermissions));

        init("");
        RFIDWithUHF.putTag(EPC_A, "", "");
        // Reading the same tag twice gives a new read and then a repeat, and both sounds must have
        // been played.
        readSingle();
        readSingle();
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.barcodebeep));
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.serror));
    }

    @Test
    public void permissionAnswersReachEasyPermissions() {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After a partial answer, the activity asks again with a new request and stays open.
        answerPermissions(MainActivity.REQUEST_APP_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        int[] denied = new int[activity.appPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying everything shows the toast and finishes the activity.
        answerPermissions(MainActivity.REQUEST_APP_PERMISSIONS, activity.appPermissions, denied);
        assertEquals("需要您同意相关权限才能正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isHandHeldOnlyForListedModels() {
        assertEquals(false, call(UHF, "rfid#is_hand_held", null).result);
        // Surrounding spaces are accepted, and so are handheld and .handheld.
        for (String model : new String[]{"C72", " HC720 ", "handheld", ".handheld"}) {
            ShadowBuild.setModel(model);
            assertEquals(model, true, call(UHF, "rfid#is_hand_held", null).result);
        }
        // Matching is case-sensitive, C72-X does not count as C72, and an empty model gives false.
        for (String model : new String[]{"c72", "C72-X", ""}) {
            ShadowBuild.setModel(model);
            assertEquals(model, false, call(UHF, "rfid#is_hand_held", null).result);
        }
    }

    @Test
    public void initShowsLoadingCountsGivenTagsAndReportsTheOutcome() {
        // A tag listed at init counts as already read, so reading it gives 重复耳标 and no report.
        init("[{\"epcData\":\"" + TAG_A + "\"}]");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertEquals("正在初始化...", shadowOf((ProgressDialog) loading).getMessage());
        assertFalse(loading.isShowing());
        // The callback argument is the string "true", not a boolean.
        assertEquals(Collections.singletonList("true"), sent("rfid#init_callback"));

        RFIDWithUHF.putTag(EPC_A, "", "");
        readSingle();
        assertEquals("重复耳标", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("rfid#receive_single_tag").isEmpty());
    }

    @Test
    public void initFailureGivesFalseAndTheInitErrorToast() {
        RFIDWithUHF.setModuleAttached(false);
        init("");
        assertEquals(Collections.singletonList("false"), sent("rfid#init_callback"));
        // Without the module attached, init reports "false" and toasts the init error.
        assertEquals("初始化失败，请重新进入界面！", ShadowToast.getTextOfLatestToast());

        readSingle();
        assertEquals("初始化失败，请重新进入界面！", ShadowToast.getTextOfLatestToast());
        // A read after a failed init repeats that toast and still sends exactly one finish.
        assertEquals(1, sent("rfid#read_single_tag_finish").size());
    }

    @Test
    public void modeCallsClampThePowerAndHandItToTheReader() {
        init("");
        RFIDWithUHF reader = RFIDWithUHF.getInstance();
        // 45 is lowered to 30, while 12 is passed through unchanged.
        assertEquals(true, call(UHF, "rfid#single_tag_mode", 45).result);
        // The power is set off the main thread while a loading dialog shows, so wait for both the
        // power and the dialog to settle.
        idleUntil(() -> reader.getPower() == 30 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(30, reader.getPower());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        call(UHF, "rfid#tags_mode", 12);
        idleUntil(() -> reader.getPower() == 12);
        assertEquals(12, reader.getPower());

        call(UHF, "rfid#single_tag_mode", 0);
        call(UHF, "rfid#tags_mode", null);
        // Neither 0 nor a null argument has changed the power by the time the calls return, and no
        // dialog is left up.
        assertEquals(12, reader.getPower());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void singleTagReportsNewTagsRepeatsAndFailures() {
        init("");
        RFIDWithUHF.putTag(EPC_A, "E2003412013C0000A1B2C3D4", "0000");
        readSingle();
        // The report carries tagType and tagRuleType 0, with epcData and showTag both set to the
        // last 15 characters.
        assertEquals(Collections.singletonList("{\"tagType\":0,\"tagRuleType\":0,\"epcData\":\"" + TAG_A
                + "\",\"showTag\":\"" + TAG_A + "\"}"), sent("rfid#receive_single_tag"));

        readSingle();
        assertEquals("重复耳标", ShadowToast.getTextOfLatestToast());

        RFIDWithUHF.clearField();
        // A 14-character EPC, shorter than the 15 characters kept, gives the same failure toast as
        // an empty field.
        RFIDWithUHF.putTag("E2801170000002", "", "");
        readSingle();
        assertEquals("读取耳标失败，请靠近耳标！", ShadowToast.getTextOfLatestToast());
        RFIDWithUHF.clearField();
        ShadowToast.reset();
        readSingle();
        assertEquals("读取耳标失败，请靠近耳标！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("rfid#receive_single_tag").size());
        // Four reads give four finishes but only the first tag report.
        assertEquals(4, sent("rfid#read_single_tag_finish").size());
    }

    @Test
    public void massReadReportsEachNewTagOnceAndWritesTheLog() throws Exception {
        init("");
        RFIDWithUHF.putTag(EPC_A, "E2003412013C0000A1B2C3D4", "");
        RFIDWithUHF.putTag(EPC_B, "E2003412013C0000A1B2C3D5", "");
        call(UHF, "rfid#tags", null);
        idleUntil(() -> sent("rfid#receive_tags").size() >= 2);
        // After two reports, more time and an idle would catch any third report, so the count
        // proves each tag is sent once.
        Thread.sleep(100);
        idle();
        List<Object> tags = sent("rfid#receive_tags");
        assertEquals(2, tags.size());
        assertTrue(tags.get(0).toString().contains("\"showTag\":\"" + TAG_A + "\""));
        assertTrue(tags.get(1).toString().contains("\"showTag\":\"000020A1B2C3D99\""));

        assertEquals(true, call(UHF, "rfid#stop_read_tags", null).result);
        // A tag placed after the stop must not be reported.
        RFIDWithUHF.putTag("E28011700000020A1B2C3D77", "", "");
        Thread.sleep(100);
        idle();
        assertEquals(2, sent("rfid#receive_tags").size());

        // The mass read writes uhf/uhf.txt on external storage with lines ending in CRLF. One line
        // holds "read tags  2   3000" followed by EPC_A, and there is one line per reported JSON.
        File log = new File(Environment.getExternalStorageDirectory(), "uhf/uhf.txt");
        String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("read tags  2   3000" + EPC_A + "\r\n"));
        assertTrue(written.contains(tags.get(1) + "\r\n"));
    }

    @Test
    public void clearedAndRemovedTagsAreReportedAgain() {
        init("");
        RFIDWithUHF.putTag(EPC_A, "", "");
        readSingle();
        // clear_readed_tags forgets every read tag, so the same tag is reported again.
        call(UHF, "rfid#clear_readed_tags", null);
        readSingle();
        assertEquals(2, sent("rfid#receive_single_tag").size());

        // remove_tag forgets only the tag whose epcData is given; the next read reports it once
        // more, and the read after that is a repeat.
        assertEquals(true, call(UHF, "rfid#remove_tag", "{\"epcData\":\"" + TAG_A + "\"}").result);
        readSingle();
        assertEquals(3, sent("rfid#receive_single_tag").size());
        readSingle();
        assertEquals(3, sent("rfid#receive_single_tag").size());

        TagInfoModel given = GsonUtil.toBean("{\"epcData\":\"" + TAG_A + "\"}", TagInfoModel.class);
        TagInfoModel read = GsonUtil.toBean((String) sent("rfid#receive_single_tag").get(0), TagInfoModel.class);
        // The model from the remove argument and the one read back count as one in a HashSet,
        // although only the read one has showTag set.
        assertEquals(1, new HashSet<>(Arrays.asList(given, read)).size());
    }

    @Test
    public void stopReadRfidLeavesTheReadViewAndUnknownIsNotImplemented() {
        init("");
        // After leaving the read view, single_tag calls send no finish callback.
        assertEquals(true, call(UHF, "rfid#stop_read_rfid", null).result);
        RFIDWithUHF.putTag(EPC_A, "", "");
        call(UHF, "rfid#single_tag", null);
        assertTrue(sent("rfid#read_single_tag_finish").isEmpty());
        assertTrue(call(UHF, "rfid#nothing", null).notImplemented);
    }

    @Test
    public void readKeysClickTheReadButtonAndBackHidesTheLoading() {
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, 139);
        // Before init, key 139 is consumed but sends no rfid#click_read_btn.
        assertTrue(activity.onKeyUp(139, up));
        assertTrue(sent("rfid#click_read_btn").isEmpty());
        init("");
        assertTrue(activity.onKeyUp(139, up));
        assertTrue(activity.onKeyUp(280, new KeyEvent(KeyEvent.ACTION_UP, 280)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // After init, keys 139 and 280 each send one click, and other keys are not consumed.
        assertEquals(2, sent("rfid#click_read_btn").size());

        call("com.yz.loading", "showLoading", Collections.singletonMap("dialog_type", "SYSTEM_DEFAULT"));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(false, call("com.yz.loading", "isShowing", null).result);
    }

    @Test
    public void stopFreesTheReaderAndResumeInTheReadViewInitialisesAgain() {
        init("");
        controller.pause().stop();
        idle();
        // Stopping sends rfid#app_stop once and drops the reader reference.
        assertEquals(1, sent("rfid#app_stop").size());
        assertNull(activity.rfidWithUHF);

        controller.restart().start().resume();
        // Resuming again reruns init, which reports a second "true".
        idleUntil(() -> sent("rfid#init_callback").size() == 2);
        assertEquals(Arrays.asList("true", "true"), sent("rfid#init_callback"));

        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the init from the resume runs only
        // after the next stop; that late init reports "false".
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        controller.pause().stop().restart().start().resume();
        controller.pause().stop();
        background.forEach(Runnable::run);
        idleUntil(() -> sent("rfid#init_callback").size() == 3);
        assertEquals("false", sent("rfid#init_callback").get(2));
    }
}
