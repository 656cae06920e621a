/*
 * Loading dialog whose theme and window handling depend on the shared static fullScreen flag: the
 * one-argument constructor reads it to pick a theme, show() reads it again on both sides of the
 * real show, and onCreate inflates the progress layout.
 */
package yz.yz_loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class PigProgressDialog extends Dialog {
    /**
     * Shared by all instances and read both at construction and at every show(), so set it before
     * creating the dialog, as YzLoadingPlugin does.
     */
    static boolean fullScreen = false;

    public PigProgressDialog(@NonNull Context context) {
        this(context, fullScreen ? R.style.Theme_Angel_Dialog_Notitle : R.style.Theme_Angel_Dialog);
    }

    public PigProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        if (fullScreen) {
            YZStatusNavigationBarUtil.setNotFocusable(getWindow());
        }
        super.show();
        if (fullScreen) {
            YZStatusNavigationBarUtil.hideNavigationBar(getWindow());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pig_loading_dialog_progress);
    }
}
