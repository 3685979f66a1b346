// Stand-in for Flutter's embedding (the plug-in's host, not served): the members the plug-in calls.
package io.flutter.plugin.platform;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/** The view factories of one engine, by view type, and the view requests the engine makes. */
public final class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when a factory is already registered under the view type. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The engine's request for a view: the creation params travel through the factory's codec. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewTypeId);
        }
        Object args = creationParams;
        if (factory.getCreateArgsCodec() != null) {
            ByteBuffer encoded = factory.getCreateArgsCodec().encodeMessage(creationParams);
            args = factory.getCreateArgsCodec().decodeMessage(encoded);
        }
        return factory.create(context, viewId, args);
    }
}
