// Stand-in for Flutter's embedding (the plug-in's host, not served): the members the plug-in calls,
// and what a caller playing the engine needs to attach plug-ins, talk on channels and ask for views.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final PluginRegistry plugins;

    /**
     * The constructor only keeps the application context, unlike Flutter's FlutterEngine, which
     * also loads and starts the native engine.
     */
    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
        this.plugins = new PluginRegistry();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The engine's plug-ins by class: adding one attaches it. */
    public final class PluginRegistry {
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> attached = new HashMap<>();
        private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
                context, dartExecutor, platformViewRegistry);

        public void add(FlutterPlugin plugin) {
            if (attached.containsKey(plugin.getClass())) {
                return;
            }
            attached.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
        }

        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return attached.get(pluginClass);
        }
    }
}
