// Stand-in for the Flutter embedding (the engine and the Dart app are not here): a method call, its method name a and arguments b.
package d.a.a.a;

public final class m {
    public final String a;
    public final Object b;

    public m(String a, Object b) {
        this.a = a;
        this.b = b;
    }
}
