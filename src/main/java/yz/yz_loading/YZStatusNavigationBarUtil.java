package yz.yz_loading;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps a full-screen dialog's window from bringing the system bars back.
 */
public class YZStatusNavigationBarUtil {

    /**
     * The window takes no focus while it is shown, so the bars stay hidden.
     */
    public static void setNotFocusable(Window window) {
        // Passing the flag as both value and mask sets only that bit and leaves the others.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Hides the navigation bar (immersive, full screen) and gives the window its focus back.
     */
    public static void hideNavigationBar(Window window) {
        // Replaces the whole system UI visibility rather than adding to it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Cleared after the bars are hidden, so the dialog takes focus again; the loading test
        // checks the bit is zero.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
