/*
 * A CompletionListener that holds an arbitrary value together with an int tag.
 */
package app.tagged;

public final class TaggedValue extends CompletionListener  {
    public TaggedValue(Object value, int tag) {
        this.value = value;
        this.tag = tag;
    }

    public final Object value;
    public final int tag;
}
