// Stand-in for the media engine (not rebuilt here): the engine's exception.
package c.b.a.a;

public class w extends Exception {
}
