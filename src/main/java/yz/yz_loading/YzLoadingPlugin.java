/*
 * Flutter method-channel handler for a loading dialog. registerWith binds the single shared
 * instance to the "com.yz.loading" channel and stores the registrar, whose activity the show and
 * isShowing calls use, so it must run before any call arrives. onMethodCall routes by
 * case-insensitive method name to showLoadingDialog, hideLoadingDialog or isShowing, which all
 * work on the one dialog field. The dialog type argument chooses between the custom
 * PigProgressDialog and a platform ProgressDialog.
 */
package yz.yz_loading;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Holds at most one loading dialog at a time across all calls; a second show request while one
 * is showing does nothing until it is hidden or cancelled.
 */
public class YzLoadingPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Set by registerWith; onMethodCall reads it on each show or isShowing call to get the current
     * activity.
     */
    static PluginRegistry.Registrar sRegistrar;
    private static YzLoadingPlugin sYzLoadingPlugin = new YzLoadingPlugin();

    /**
     * The one dialog of either kind now held; replaced by a show that passes the showing check,
     * and set to null by hideLoadingDialog.
     */
    private Dialog dialog;

    public static YzLoadingPlugin getInstance() {
        return sYzLoadingPlugin;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.yz.loading");
        sRegistrar = registrar;
        channel.setMethodCallHandler(getInstance());
    }

    /**
     * Masks the decor view's visibility bits with SYSTEM_UI_FLAG_FULLSCREEN (4): e.g. bits 6 (4|2)
     * masked give 4, equal to the flag, so true; bits 2 give 0, so false.
     */
    public static boolean isFullScreen(Activity activity) {
        int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        return (systemUiVisibility & flags) == flags;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String methodName = call.method;
        // compareToIgnoreCase == 0 makes the match case-insensitive, so "SHOWLOADING" also works;
        // success(true) is sent whether or not a dialog actually appeared.
        if ("showLoading".compareToIgnoreCase(methodName) == 0) {
            showLoadingDialog(sRegistrar.activity(), call.<String>argument("dialog_type"));
            result.success(true);
        } else if ("hideLoading".compareToIgnoreCase(methodName) == 0) {
            hideLoadingDialog();
            result.success(true);
        } else if ("isShowing".compareToIgnoreCase(methodName) == 0) {
            result.success(isShowing(sRegistrar.activity()));
        } else {
            result.notImplemented();
        }
    }

    public void showLoadingDialog(Context context, String dialogType) {
        // Null or empty type falls back to the system dialog, but a non-empty type matching
        // neither name after trimming shows nothing: e.g. "  " is not empty, trims to "", and
        // matches neither branch.
        if (!TextUtils.isEmpty(dialogType)) {
            if ("PIG".compareToIgnoreCase(dialogType.trim()) == 0) {
                showPigProgressDialog(context);
            } else if ("SYSTEM_DEFAULT".compareToIgnoreCase(dialogType.trim()) == 0) {
                showSystemProgressDialog(context);
            }
        } else {
            showSystemProgressDialog(context);
        }
    }

    public void showPigProgressDialog(Context context) {
        if (context == null) {
            return;
        }
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;

        // A dialog the user cancelled with the back key is no longer showing, so it is replaced
        // here rather than reused.
        if ((dialog == null || !dialog.isShowing()) && activity != null) {
            // Must be assigned before the constructor below, which reads it to choose the theme.
            PigProgressDialog.fullScreen = isFullScreen(activity);
            Log.i("haover", "android >>>>>>>>> fullScreen=" + PigProgressDialog.fullScreen);
            dialog = new PigProgressDialog(context);
            dialog.setOwnerActivity(activity);
            // Back key cancels this dialog but a touch outside does not; the system dialog below
            // cannot be cancelled at all.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // On a finishing activity the new dialog is held but never shown, so the next show
            // request replaces it.
            if (!dialog.isShowing() && !activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    public boolean isShowing(Context context) {
        Activity activity = (Activity) context;
        // Reports false while the activity is finishing, even if the held dialog still reports
        // itself as showing.
        if (dialog != null && activity != null && !activity.isFinishing()) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public void showSystemProgressDialog(Context context) {
        if (context == null) {
            return;
        }
        Activity activity = (Activity) context;

        // Same one-dialog check as the pig dialog, without the activity null check.
        if (dialog == null || !dialog.isShowing()) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在加载...");
            dialog = progressDialog;
            dialog.setOwnerActivity(activity);
            // Not cancellable by the user, so only hideLoadingDialog removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing() && !activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Dismisses and drops the reference so the next show builds a fresh dialog; with nothing held
     * this does nothing.
     */
    public void hideLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
