// Stand-in for the engine's plugin registry: v2 plugins are added here.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
