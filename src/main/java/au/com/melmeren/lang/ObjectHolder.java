/*
 * A mutable box for a single value that starts null unless given one. toString returns null
 * itself, not the text "null", while it is empty.
 */
package au.com.melmeren.lang;

public final class ObjectHolder {

    private Object value;

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ObjectHolder() { }

    public ObjectHolder(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
