// Stand-in for the Flutter embedding (the engine and the Dart app are not here): the activity's messenger,
// routing calls by channel name between Java's handlers and the Dart side (played by callFromDart/setDartHandler).
package d.a.a.a;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class e {
    private final Map<String, o.MethodCallHandler> javaHandlers = new HashMap<>();
    private final Map<String, BiConsumer<String, Object>> dartHandlers = new HashMap<>();

    void setJavaHandler(String channel, o.MethodCallHandler h) {
        if (h == null) javaHandlers.remove(channel);
        else javaHandlers.put(channel, h);
    }

    void send(String channel, String method, Object args) {
        BiConsumer<String, Object> h = dartHandlers.get(channel);
        if (h != null) h.accept(method, args);
    }

    /** Dart side: listens (null: stops listening) for what Java invokes on the channel, as (method, args). */
    public void setDartHandler(String channel, BiConsumer<String, Object> h) {
        if (h == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, h);
    }

    /** Dart side: calls a method on the channel; the answer goes to reply (not implemented when no handler is set). */
    public void callFromDart(String channel, String method, Object args, o.Result reply) {
        o.MethodCallHandler h = javaHandlers.get(channel);
        if (h != null) h.a(new m(method, args), reply);
        else reply.a();
    }
}
