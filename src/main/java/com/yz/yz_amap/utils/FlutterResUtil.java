/*
 * Resolves Flutter asset names into AMap BitmapDescriptor icons through the plugin's static
 * registrar, which maps a name to its packaged asset key. App assets are opened through the
 * AssetManager and decoded to a Bitmap here, while plugin assets under the yz_amap package go
 * straight to the descriptor factory by key. Both methods return null if the registrar is unset or
 * any step throws.
 */
package com.yz.yz_amap.utils;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.yz.yz_amap.YzAMapPlugin;

import java.io.InputStream;

public class FlutterResUtil {
    /**
     * 从APP根目录加载图片
     */
    public static BitmapDescriptor getAppBitmapDescriptor(String imgName) {
        BitmapDescriptor resultDescriptor = null;
        // With no registrar there is neither a context nor a key lookup, so null is returned
        // without logging.
        if (YzAMapPlugin.sRegistrar != null) {
            try {
                AssetManager assetManager = YzAMapPlugin.sRegistrar.context().getAssets();
                //此处必须拿到flutter库中的assets，并用打印确认下拿到的不为空
                String iconPath = YzAMapPlugin.sRegistrar.lookupKeyForAsset(imgName);
                Log.v("zxxpic","key="+iconPath);
                AssetFileDescriptor fileDescriptor = assetManager.openFd(iconPath);
                InputStream inputStream = fileDescriptor.createInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream); //bitmap
                // Closing the stream closes the asset's file descriptor too.
                inputStream.close();
                resultDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            }catch (Exception e){
                Log.v("zxxe",e.toString());
            }
        }
        return resultDescriptor;
    }

    /**
     * 从插件目录加载图片
     */
    public static BitmapDescriptor getPluginBitmapDescriptor(String imgName) {
        BitmapDescriptor resultDescriptor = null;
        if (YzAMapPlugin.sRegistrar != null) {
            try{
                // The package argument resolves the key inside the yz_amap plugin's assets rather
                // than the app's own assets.
                String iconPath = YzAMapPlugin.sRegistrar.lookupKeyForAsset(imgName, "yz_amap");   //yz_amap平面图标目录
                resultDescriptor = BitmapDescriptorFactory.fromAsset(iconPath);
            }catch (Exception e){
                Log.v("zxxe",e.toString());
            }
        }
        return resultDescriptor;
    }

}
