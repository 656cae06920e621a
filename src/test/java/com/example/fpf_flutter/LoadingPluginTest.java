/*
 * Plays Dart on the com.yz.loading channel, calling showLoading with a dialog_type, hideLoading,
 * isShowing and an unknown method. The resulting dialogs are inspected through ShadowDialog. The
 * show helper is how the tests tell whether a call showed anything.
 */
package com.example.fpf_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import yz.yz_loading.PigProgressDialog;

public class LoadingPluginTest extends AppTestBase {
    private static final String LOADING = "com.yz.loading";

    /**
     * Returns the dialog that became latest during the call, or null when no new dialog appeared.
     */
    private Dialog show(String dialogType) {
        Dialog before = ShadowDialog.getLatestDialog();
        // showLoading replies true even when it shows nothing.
        assertEquals(true, call(LOADING, "showLoading", Collections.singletonMap("dialog_type", dialogType)).result);
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : latest;
    }

    @Test
    public void showLoadingShowsOneDialogOfTheGivenType() {
        // Lower-case "pig" is accepted as well as "PIG".
        Dialog pig = show("pig");
        assertTrue(pig instanceof PigProgressDialog);
        assertTrue(pig.isShowing());
        ViewGroup content = pig.findViewById(android.R.id.content);
        // The ProgressBar sits two levels below the content frame.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        // While one dialog is up, another showLoading adds none.
        assertEquals(null, show("SYSTEM_DEFAULT"));
        call(LOADING, "hideLoading", null);

        Dialog system = show("SYSTEM_DEFAULT");
        assertTrue(system instanceof ProgressDialog);
        assertEquals("正在加载...", shadowOf((ProgressDialog) system).getMessage());
        // The system dialog is not cancelable.
        assertFalse(shadowOf(system).isCancelable());
        call(LOADING, "hideLoading", null);

        // An empty type falls back to the system ProgressDialog.
        assertTrue(show("") instanceof ProgressDialog);
        call(LOADING, "hideLoading", null);

        // An unknown type shows nothing, and isShowing stays false.
        assertEquals(null, show("UNKNOWN"));
        assertEquals(false, call(LOADING, "isShowing", null).result);
    }

    @Test
    public void fullScreenPigDialogKeepsTheBarsHidden() {
        // With the activity full screen, the pig dialog hides the navigation, sets FLAG_FULLSCREEN
        // and ends without FLAG_NOT_FOCUSABLE, matching the set-then-clear in
        // YZStatusNavigationBarUtil.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Dialog pig = show("PIG");
        assertTrue(pig.isShowing());
        int flags = pig.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        int windowFlags = pig.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Test
    public void hideLoadingAndIsShowing() {
        assertEquals(false, call(LOADING, "isShowing", null).result);
        Dialog pig = show("PIG");
        assertEquals(true, call(LOADING, "isShowing", null).result);
        assertEquals(true, call(LOADING, "hideLoading", null).result);
        assertFalse(pig.isShowing());
        assertEquals(false, call(LOADING, "isShowing", null).result);
        // After hiding, a new show builds a new dialog instead of reusing the old one.
        assertNotSame(pig, show("PIG"));
        assertTrue(call(LOADING, "nothing", null).notImplemented);
        // The dialog belongs to MainActivity.
        assertSame(activity, pig.getOwnerActivity());
    }
}
