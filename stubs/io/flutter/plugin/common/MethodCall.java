// Stand-in for Flutter's embedding (the plug-in's host, not served): the members the plug-in calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name and its arguments, as the Dart side sent them. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map; null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Unlike Flutter's MethodCall, a JSONObject argument also throws here, where Flutter reads
        // the key from it.
        if (!(arguments instanceof Map)) {
            throw new ClassCastException("Arguments are not a map: " + arguments);
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
