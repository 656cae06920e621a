/*
 * Tells whether location service is on, treating devices below API 28 as always on; the Activity
 * variant also shows a non-cancelable dialog asking the user to turn it on.
 */
package com.example.yingzi_flutter_kit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class YZAndroidSysUtils {


    public static boolean isGpsOpen(Context context) {
        // 如果手机版本低于28，直接跳过gps判断
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return GpsUtil.isOpen(context);
        } else {
            return true;
        }
    }

    /**
     * 判断GPS是否开启，未开启时弹窗提示
     */
    public static boolean isGpsOpenWithDialog(Activity activity) {
        // 如果手机版本低于28，直接跳过gps判断
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (!GpsUtil.isOpen(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("请开启定位服务才能正常使用");
                builder.setCancelable(false);           //点击对话框以外的区域是否让对话框消失

                //设置正面按钮
                builder.setPositiveButton("关闭", (dialog,which)-> dialog.cancel());

                AlertDialog dialog = builder.create();
                dialog.show();

                // Returns as soon as the dialog is shown, without waiting for the user to respond.
                return false;
            }
        }
        return true;
    }

}
