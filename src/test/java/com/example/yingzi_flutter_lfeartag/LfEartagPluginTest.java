/*
 * Exercises the ear-tag reader plugin against two simulated Bluetooth readers, A named LET and B
 * named BFM, by calling its method channel and reading what it posts on its event channel. Setup
 * enables the Bluetooth adapter, brings both readers into range, starts listening and only then
 * calls init; teardown takes both readers out of range and calls destroy. Each event is a map
 * holding an integer code from LFCallBackFlutterBean and a message. last() returns the newest
 * message for a code, so each assertion sees only the latest event of that kind.
 */
package com.example.yingzi_flutter_lfeartag;

import static com.example.yingzi_flutter_lfeartag.bean.LFCallBackFlutterBean.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.fpf_flutter.AppTestBase;
import com.example.yingzi_flutter_lfeartag.widget.CommonTwoBtnDialog;
import com.org.smartbluekit.BlueManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LfEartagPluginTest extends AppTestBase {
    private static final String A = "AA:00:00:00:00:01";
    private static final String B = "BB:00:00:00:00:02";
    /**
     * Device JSON as the plugin sends it, with the name first and then the MAC; a device list is
     * these objects joined in a JSON array.
     */
    private static final String JSON_A = "{\"deviceName\":\"LET\",\"deviceMAC\":\"" + A + "\"}";
    private static final String JSON_B = "{\"deviceName\":\"BFM\",\"deviceMAC\":\"" + B + "\"}";
    private BlueManager readers;
    private List<Object> events;

    @Before
    public void listen() {
        // Bluetooth is turned on before init; with the adapter off, scanDevices starts the
        // enable-Bluetooth request instead of scanning, as the last test shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        readers = BlueManager.getInstance(activity);
        readers.bringIntoRange(A, "LET");
        readers.bringIntoRange(B, "BFM");
        // Listening comes before init so that no event posted during init is missed.
        events = dart.listen("com.yingzi.event/yingzi_flutter_lfeartag", null);
        lf("init");
    }

    @After
    public void destroy() {
        readers.takeOutOfRange(A);
        readers.takeOutOfRange(B);
        lf("destroy");
    }

    /**
     * keysAndValues is read as alternating keys and values, for example ("btips", false), and is
     * passed through the base class's arguments() helper; only the reply's result is returned.
     */
    private Object lf(String method, Object... keysAndValues) {
        return call("com.yingzi.method/yingzi_flutter_lfeartag", method, arguments(keysAndValues)).result;
    }

    /** The message of the last event with this code, or null. */
    private Object last(int code) {
        Object message = null;
        for (Object event : events) {
            Map<?, ?> map = (Map<?, ?>) event;
            // The code is boxed to an Integer for equals, so an event matches only when its code
            // is an Integer; a later match overwrites an earlier one, and null is returned when
            // none match.
            if (map.get("code").equals(code)) {
                message = map.get("message");
            }
        }
        return message;
    }

    /**
     * Scans before connecting to A, so both the device list and the connect-ok event have been
     * sent when this returns.
     */
    private void connectA() {
        lf("scanDevices");
        lf("connectDevice", "deviceName", "LET", "deviceMac", A);
    }

    @Test
    public void scanSendsTheDeviceListAndDestroyStopsEvents() {
        // scanDevices answers with a null result, and the device list arrives as an event instead.
        assertEquals(null, lf("scanDevices"));
        assertEquals("[" + JSON_A + "," + JSON_B + "]", last(STATE_DEVICE_LIST));
        // After destroy the plugin stops scanning and posts nothing more, so a second scan leaves
        // the event count unchanged.
        lf("destroy");
        assertFalse(readers.isScanning());
        int count = events.size();
        lf("scanDevices");
        assertEquals(count, events.size());
    }

    @Test
    public void connectDeviceConnectsFailsOrScansFirst() {
        // A connect to A succeeds even without a prior scan, while an empty MAC fails with an
        // empty message.
        lf("connectDevice", "deviceName", "LET", "deviceMac", A);
        assertEquals(JSON_A, last(STATE_CONNECT_OK));
        assertEquals(true, lf("hasConnected"));
        lf("connectDevice", "deviceName", "LET", "deviceMac", "");
        assertEquals("", last(STATE_CONNECT_FAIL));

        // After a scan, an unknown MAC fails with an empty message, while a reader that was listed
        // but has since left range fails with its own JSON.
        lf("scanDevices");
        lf("connectDevice", "deviceName", "LET", "deviceMac", "DD:00:00:00:00:04");
        assertEquals("", last(STATE_CONNECT_FAIL));
        readers.takeOutOfRange(B);
        lf("connectDevice", "deviceName", "BFM", "deviceMac", B);
        assertEquals(JSON_B, last(STATE_CONNECT_FAIL));
    }

    @Test
    public void connectLastDeviceUsesTheSavedMacAndFailsAfterFiveSeconds() {
        // Connect, disconnect, then reconnect with the saved MAC, so two connect-ok events are
        // expected in total.
        connectA();
        lf("disconnect");
        lf("connectLastDevice");
        assertEquals(2, events.stream().filter(e -> ((Map<?, ?>) e).get("code").equals(STATE_CONNECT_OK)).count());

        lf("disconnect");
        // With A out of range, each connectLastDevice starts a five-second timeout, and the second
        // call replaces the first. No failure appears 9.8 s after the first call; it fires only
        // once 5.1 s have passed since the second. The failure message has an empty deviceName and
        // the saved MAC.
        readers.takeOutOfRange(A);
        lf("connectLastDevice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(null, last(STATE_CONNECT_FAIL));
        lf("connectLastDevice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(null, last(STATE_CONNECT_FAIL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("{\"deviceName\":\"\",\"deviceMAC\":\"" + A + "\"}", last(STATE_CONNECT_FAIL));
        // getBTips answers true in this test, where setBTips is never called.
        assertEquals(true, lf("getBTips"));
    }

    @Test
    public void connectionStateDisconnectAndTips() {
        // With nothing connected, the current device reads as an empty string rather than null.
        assertEquals(false, lf("hasConnected"));
        assertEquals("", lf("getCurConnectedDevice"));
        connectA();
        assertEquals(JSON_A, lf("getCurConnectedDevice"));
        // setBTips answers null, and getBTips reads its value straight back.
        assertEquals(null, lf("setBTips", "btips", false));
        assertEquals(false, lf("getBTips"));

        // Disconnecting posts connect-lost with A's JSON and clears the current device, while the
        // last device list still holds both readers.
        lf("disconnect");
        assertEquals(JSON_A, last(STATE_CONNECT_LOST));
        assertEquals(false, lf("hasConnected"));
        assertEquals("", lf("getCurConnectedDevice"));
        assertEquals("[" + JSON_A + "," + JSON_B + "]", last(STATE_DEVICE_LIST));
    }

    @Test
    public void deviceListPutsTheCurrentDeviceFirstAndDropsALostOne() {
        // While A is connected, a scan lists A first.
        connectA();
        lf("scanDevices");
        assertEquals("[" + JSON_A + "," + JSON_B + "]", last(STATE_DEVICE_LIST));

        // Two seconds of main-looper time pass before A leaves range; once queued work has run,
        // the plugin reports A lost and sends a list holding only B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        readers.takeOutOfRange(A);
        idle();
        assertEquals(JSON_A, last(STATE_CONNECT_LOST));
        assertEquals("[" + JSON_B + "]", last(STATE_DEVICE_LIST));
    }

    @Test
    public void readingsReachFlutter() {
        connectA();
        // Each simulated reading is posted, and idle() lets it reach the event channel before the
        // checks; the ear tag, the back-fat value and the scan state each arrive as a plain string
        // under their own code.
        readers.sendEarTag("982000123456789");
        readers.sendBackFat("12.5");
        readers.sendScanState("scanning");
        idle();
        assertEquals("982000123456789", last(STATE_EARTAG));
        assertEquals("12.5", last(STATE_BACKFAT));
        assertEquals("scanning", last(STATE_DEVICE_STATE));
    }

    @Test
    public void tipsDialogButtonsTestAndBluetoothOff() {
        // The dialog shows the given content, a fixed text on the left button and the given text
        // on the right button.
        lf("showTipsDialog", "content", "读卡器已断开", "rightBtnText", "重连");
        CommonTwoBtnDialog dialog = (CommonTwoBtnDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("读卡器已断开", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        Button left = dialog.findViewById(R.id.btn_left);
        Button right = dialog.findViewById(R.id.btn_right);
        assertEquals("取消", left.getText().toString());
        assertEquals("重连", right.getText().toString());
        // The right button posts confirm with an empty message and leaves the dialog open; the
        // left button posts cancel and closes the dialog.
        right.performClick();
        idle();
        assertEquals("", last(STATE_BTN_CONFIRM));
        assertTrue(dialog.isShowing());
        left.performClick();
        idle();
        assertEquals("", last(STATE_BTN_CANCEL));
        assertFalse(dialog.isShowing());

        lf("showTipsDialog", "content", "again", "rightBtnText", "OK");
        // cancelTipsDialog closes the open dialog, and after setBTips false a new showTipsDialog
        // leaves the latest dialog not showing.
        lf("cancelTipsDialog");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        lf("setBTips", "btips", false);
        lf("showTipsDialog", "content", "none", "rightBtnText", "OK");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The test method answers a fixed string, and an unknown method name is reported as not
        // implemented.
        assertEquals("666", lf("test"));
        assertTrue(call("com.yingzi.method/yingzi_flutter_lfeartag", "nothing", null).notImplemented);
        // With the adapter off, scanDevices starts the system request to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        lf("scanDevices");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
