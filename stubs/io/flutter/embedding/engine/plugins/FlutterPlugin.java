// Stand-in for Flutter's FlutterPlugin (v2 plugin API).
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * Gives only the engine, unlike Flutter's binding, which also gives the context and messenger.
     */
    class FlutterPluginBinding {
        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(FlutterEngine flutterEngine) {
            this.flutterEngine = flutterEngine;
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
