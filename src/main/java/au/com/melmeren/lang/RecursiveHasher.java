/*
 * Base for hashing possibly cyclic structures. Subclasses supply computeValue, and hash wraps it
 * with a per-thread set of hashers currently in progress. If a hasher for the same value object,
 * compared by identity, is already in progress, hash returns 0 instead of recursing, which cuts
 * cycles short.
 */
package au.com.melmeren.lang;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class RecursiveHasher {
    public final Object value;

    public RecursiveHasher(Object value) {
        this.value = value;
    }

    public abstract int computeValue(Object value);

    private boolean sameValue(RecursiveHasher o) {
        return value == o.value;
    }

    public int hash() {
        if (isVisiting(this))
            return 0;

        // mark that we're currently visiting
        Set visiting = visitingSet();
        visiting.add(this);
        int result = computeValue(value);
        // Removes this exact hasher, then drops the thread-local once the set is empty, so an idle
        // thread keeps no set.
        visiting.remove(this);
        if (visiting.size() == 0)
            RecursiveHasher.visiting.remove();
        return result;
    }

    private static Set visitingSet() {
        Set set = (Set)visiting.get();
        if (set == null) {
            set = new HashSet();
            visiting.set(set);
        }
        return set;
    }

    /**
     * Matches any in-progress hasher whose value is the same object, whichever hasher instance
     * holds it.
     */
    private static boolean isVisiting(RecursiveHasher comparator) {
        Iterator i = visitingSet().iterator();
        while (i.hasNext()) {
            RecursiveHasher pair = (RecursiveHasher)i.next();
            if (pair.sameValue(comparator))
                return true;
        }
        return false;
    }

    private static ThreadLocal visiting = new ThreadLocal();

    @Override
    public boolean equals(Object object) {
        // Equal when the other object is the same class and wraps the identical value object.
        return object == this || (object != null && object.getClass().equals(this.getClass()) && sameValue((RecursiveHasher)object));
    }
}
