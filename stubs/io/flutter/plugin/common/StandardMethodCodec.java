// Stand-in for Flutter's embedding (the plug-in's host, not served): the members the plug-in calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes a method call as [name, arguments] and a reply as an envelope: [0, result] for success,
 * [1, code, message, details] for an error. Not implemented is the absent (null) reply.
 */
public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        // Written as a two-item list, unlike Flutter's codec, which writes the name and the
        // arguments one after the other with no list around them.
        return messageCodec.encodeMessage(Arrays.asList(methodCall.method, methodCall.arguments));
    }

    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        Object decoded = messageCodec.decodeMessage(methodCall);
        if (decoded instanceof List && ((List<?>) decoded).size() == 2 && ((List<?>) decoded).get(0) instanceof String) {
            List<?> call = (List<?>) decoded;
            return new MethodCall((String) call.get(0), call.get(1));
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // A list whose first item is 0, unlike Flutter's codec, which writes a bare 0 byte and
        // then the result; the error envelope likewise is a bare 1 byte followed by its three
        // values.
        return messageCodec.encodeMessage(Arrays.asList(0, result));
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return messageCodec.encodeMessage(Arrays.asList(1, errorCode, errorMessage, errorDetails));
    }

    /** The result of a success envelope; an error envelope throws a FlutterException. */
    public Object decodeEnvelope(ByteBuffer envelope) {
        Object decoded = messageCodec.decodeMessage(envelope);
        if (decoded instanceof List) {
            List<?> items = (List<?>) decoded;
            if (items.size() == 2 && Integer.valueOf(0).equals(items.get(0))) {
                return items.get(1);
            }
            if (items.size() == 4 && Integer.valueOf(1).equals(items.get(0))) {
                throw new FlutterException((String) items.get(1), (String) items.get(2), items.get(3));
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    public static final class FlutterException extends RuntimeException {
        public final String code;
        public final Object details;

        FlutterException(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }
}
