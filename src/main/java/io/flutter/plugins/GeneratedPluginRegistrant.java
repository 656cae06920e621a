package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins with the engine; the v1 plugins get their registrars from the shim
 * registry, and the v2 ones are added to the engine's plugin registry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        // A v2 plugin, added straight to the engine.
        flutterEngine.getPlugins().add(new com.example.yingzi_flutter_ddlogin.YingziFlutterDdloginPlugin());
        // Wraps the engine so v1 plugins get registrars.
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        // Each key is the plugin's class name and must be unique in this registry.
        yz.yz_loading.YzLoadingPlugin.registerWith(shimPluginRegistry.registrarFor("yz.yz_loading.YzLoadingPlugin"));
        // Creates the UHF channels; they stay null until this runs, so it must precede any use by
        // MainActivity.
        yz.yz_uhf.YzUhfPlugin.registerWith(shimPluginRegistry.registrarFor("yz.yz_uhf.YzUhfPlugin"));
        com.yz.yz_amap.YzAMapPlugin.registerWith(shimPluginRegistry.registrarFor("com.yz.yz_amap.YzAMapPlugin"));
        com.example.yingzi_flutter_lfeartag.YingziFlutterLfeartagPlugin.registerWith(shimPluginRegistry.registrarFor("com.example.yingzi_flutter_lfeartag.YingziFlutterLfeartagPlugin"));
    }
}
