// Stand-in for the Flutter engine: no Dart VM runs here. It holds the DartExecutor (the channels
// and the Dart side's part), the activity it is attached to and the permission-result listeners.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor;
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new CopyOnWriteArrayList<>();
    private Activity activity;

    public FlutterEngine(Context context) {
        this.context = context;
        this.dartExecutor = new DartExecutor(context);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
    }

    /** v2 plugins: attached to the engine when added, then to the activity the engine has. */
    public io.flutter.embedding.engine.plugins.PluginRegistry getPlugins() {
        // A plugin class added twice attaches twice here; Flutter's registry skips the repeat.
        return plugin -> {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(this));
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        };
    }

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    /** Hands a permission result to each listener until one consumes it, as the engine does. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the first consumer here; Flutter's engine asks every listener.
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return true;
            }
        }
        return false;
    }
}
