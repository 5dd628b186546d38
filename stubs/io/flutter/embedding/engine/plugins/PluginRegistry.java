// Stand-in for the Flutter engine's plugin registry (the engine is not served): the plugins an engine holds.
package io.flutter.embedding.engine.plugins;

/**
 * Only add is declared, unlike Flutter's plugin registry, which also has has, get and remove.
 */
public interface PluginRegistry {

    /** Attaches the plugin to the engine with a binding. */
    void add(FlutterPlugin plugin);
}
