// Stand-in for the Bluetooth LF ear-tag / backfat reader SDK's manager (the SDK and the readers
// are not here). Whether Bluetooth is on comes from Android's BluetoothAdapter. A run brings
// readers into range with bringIntoRange and takes them away with takeOutOfRange; the connected
// reader sends readings with sendEarTag, sendBackFat and sendScanState. Callbacks arrive on the
// main looper, as the SDK delivers them. A connected reader no longer advertises, so scans leave
// it out. A scan goes on until cancelScan; isScanning tells whether one is running.
package com.org.smartbluekit;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BlueManager {
    /** Backfat meters. */
    public static final int BFM = 1;
    /** LF ear-tag readers. */
    public static final int LET = 2;

    private static BlueManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BlueManagerCallback> observers = new ArrayList<>();
    private final Map<String, BlueDevice> inRange = new LinkedHashMap<>();
    private BlueDevice connected;
    private boolean scanning;

    private BlueManager() {
    }

    public static synchronized BlueManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlueManager();
        }
        return instance;
    }

    public void registerObserver(BlueManagerCallback callback) {
        if (!observers.contains(callback)) {
            observers.add(callback);
        }
    }

    public void deregisterObserver(BlueManagerCallback callback) {
        observers.remove(callback);
    }

    /** Reports the readers in range of the given kinds (BFM, LET), or that Bluetooth is off. */
    public void scanForDevice(int kinds) {
        if (!isBluetoothOn()) {
            notifyObservers(o -> o.onManagerBLEAvailable(false));
            return;
        }
        scanning = true;
        List<BlueDevice> found = new ArrayList<>();
        for (BlueDevice device : inRange.values()) {
            if (device != connected && (kindOf(device) & kinds) != 0) {
                found.add(device);
            }
        }
        notifyObservers(o -> o.onManagerDevicesFound(new ArrayList<>(found)));
    }

    public void cancelScan() {
        scanning = false;
    }

    public void connectDevice(BlueDevice device) {
        BlueDevice reader = device == null ? null : inRange.get(device.getDeviceMAC());
        if (reader == null || !isBluetoothOn()) {
            notifyObservers(o -> o.onManagerDeviceConnectFailed(device));
            return;
        }
        connected = reader;
        notifyObservers(o -> o.onManagerDeviceConnected(reader));
    }

    public void disconnectDevice(BlueDevice device) {
        if (connected != null && device != null && connected.getDeviceMAC().equals(device.getDeviceMAC())) {
            BlueDevice lost = connected;
            connected = null;
            notifyObservers(o -> o.onManagerDeviceDisconnected(lost));
        }
    }

    /** Asks the system to turn Bluetooth on. */
    public void openBleSetting(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    // ------------------------------ a run's readers ------------------------------ //

    /** A reader of the given type ("BFM" or "LET") comes into range. */
    public BlueDevice bringIntoRange(String mac, String type) {
        BlueDevice device = new BlueDevice();
        device.setDeviceMAC(mac);
        device.setDeviceType(type);
        inRange.put(mac, device);
        return device;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** A reader leaves range; a connected one is lost. */
    public void takeOutOfRange(String mac) {
        BlueDevice device = inRange.remove(mac);
        if (device != null && device == connected) {
            disconnectDevice(device);
        }
    }

    public void sendEarTag(String earTag) {
        BlueDevice reader = connected;
        if (reader != null) {
            notifyObservers(o -> o.onEarTagWithDevice(reader, earTag));
        }
    }

    public void sendBackFat(String backFat) {
        BlueDevice reader = connected;
        if (reader != null) {
            notifyObservers(o -> o.onBackFatWithDevice(reader, backFat));
        }
    }

    public void sendScanState(String scanState) {
        BlueDevice reader = connected;
        if (reader != null) {
            notifyObservers(o -> o.onScanStateWithDevice(reader, scanState));
        }
    }

    private static int kindOf(BlueDevice device) {
        return "BFM".equals(device.getDeviceType()) ? BFM : "LET".equals(device.getDeviceType()) ? LET : 0;
    }

    private static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void notifyObservers(Consumer<BlueManagerCallback> callback) {
        for (BlueManagerCallback observer : new ArrayList<>(observers)) {
            handler.post(() -> callback.accept(observer));
        }
    }

    public interface BlueManagerCallback {
        void onManagerBLEAvailable(boolean available);

        void onManagerDevicesFound(List<BlueDevice> devices);

        void onManagerDeviceConnected(BlueDevice device);

        void onManagerDeviceConnectFailed(BlueDevice device);

        void onManagerDeviceDisconnected(BlueDevice device);

        void onScanStateWithDevice(BlueDevice device, String scanState);

        void onBackFatWithDevice(BlueDevice device, String backFat);

        void onEarTagWithDevice(BlueDevice device, String earTag);
    }
}
