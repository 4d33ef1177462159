/*
 * One shared CompletionListener instance that carries no data.
 */
package app.tagged;

public final class EmptySentinel extends CompletionListener {
    public static final EmptySentinel instance = new EmptySentinel();
}
