/*
 * Checks two helper pieces against the launched activity. YZAndroidSysUtils' location checks are
 * tested with the GPS and network providers switched in the shadow LocationManager.
 * PixelListener's error flag is tested across copy outcomes.
 */
package com.example.fpf_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;

import com.example.yingzi_flutter_kit.utils.YZAndroidSysUtils;

import jpg.ivan.native_screenshot.PixelListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LibraryPiecesTest extends AppTestBase {

    @Test
    public void gpsCheckTakesGpsOrNetworkAndWarnsWhenBothAreOff() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(YZAndroidSysUtils.isGpsOpen(activity));
        // With both providers off, the dialog variant also returns false and leaves an AlertDialog
        // showing.
        assertFalse(YZAndroidSysUtils.isGpsOpenWithDialog(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请开启定位服务才能正常使用", shadowOf(dialog).getMessage());

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider alone is enough.
        assertTrue(YZAndroidSysUtils.isGpsOpen(activity));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With only GPS on, the count of shown dialogs must stay the same, so no warning appears.
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(YZAndroidSysUtils.isGpsOpenWithDialog(activity));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pixelListenerTellsTheLastCopysOutcome() {
        PixelListener listener = new PixelListener();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A real copy request, delivered on the main looper after idle, reports success.
        PixelCopy.request(activity.getWindow(), bitmap, listener, new Handler(Looper.getMainLooper()));
        idle();
        assertFalse(listener.hasError());
        // Each result replaces the last one: an error sets the flag and a later success clears it.
        listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA);
        assertTrue(listener.hasError());
        listener.onPixelCopyFinished(PixelCopy.SUCCESS);
        assertFalse(listener.hasError());
    }
}
