package yz.yz_uhf;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * The UHF reader's channels: Flutter calls the reader on actionMethodChannel, whose handler
 * MainActivity sets, and native code calls Flutter back on nativeCallBackActionMethodChannel.
 */
public class YzUhfPlugin {
    /**
     * Static and null until registerWith runs; registering again replaces both.
     */
    public static MethodChannel actionMethodChannel;
    public static MethodChannel nativeCallBackActionMethodChannel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Channel names must match the ones the Dart side uses.
        actionMethodChannel = new MethodChannel(registrar.messenger(), "com.yz.uhf/action");
        nativeCallBackActionMethodChannel = new MethodChannel(registrar.messenger(), "com.yz.uhf/callback");
    }
}
