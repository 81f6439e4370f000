// Stand-in for the Flutter embedding (the engine and the Dart app are not here): a method channel, named on its messenger.
package d.a.a.a;

public class o {
    private final e messenger;
    private final String name;

    public o(e messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets (or, with null, clears) the Java handler for calls from the Dart side on this channel. */
    public void a(MethodCallHandler h) {
        messenger.setJavaHandler(name, h);
    }

    /** Invokes a method on the Dart side; no answer comes back. */
    public void a(String method, Object args) {
        messenger.send(name, method, args);
    }

    public interface MethodCallHandler {
        void a(m call, Result result);
    }

    public interface Result {
        void a(Object r);

        void a(String code, String message, Object details);

        void a();
    }
}
