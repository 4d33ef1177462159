/*
 * Base for comparing pairs of possibly cyclic structures. Subclasses supply compareElements, and
 * compare guards it with a per-thread set of pairs already being compared. A pair seen again, in
 * the same or swapped order and matched by identity, is taken as equal, which ends recursion
 * through cycles. The pair is removed in a finally block, so an exception from compareElements
 * still leaves the thread's set as it was.
 */
package au.com.melmeren.lang;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class RecursivePairComparator {
    public final Object first;
    public final Object second;

    public RecursivePairComparator(Object left, Object right) {
        first = left;
        second = right;
    }

    public abstract boolean compareElements(Object left, Object right);

    private boolean sameOrSwapped(RecursivePairComparator pair) {
        return
            (first == pair.first && second == pair.second) ||
            (second == pair.first && first == pair.second);
    }

    public boolean compare() {
        // Identical references, including two nulls, are equal, and exactly one null is not. So
        // compareElements only ever sees two non-null objects.
        if (first == second) return true;
        if ((first == null) != (second == null)) return false;
        if (first == null) return true; // if one is null, the other is too at this point in the method

        // Example: lists A and B that each contain themselves. compare(A, B) registers the pair
        // (A, B); comparing their elements meets (A, B) again, which returns true here.
        if (isVisiting(this))
            return true;
        
        // mark that we're currently visiting
        Set visiting = visitingSet();
        visiting.add(this);
        try {
            return compareElements(first, second);
        } finally {
            visiting.remove(this);
            // Dropping the thread-local once the set is empty means an idle thread keeps no set.
            if (visiting.size() == 0)
                RecursivePairComparator.visiting.remove();
        }
    }

    private static boolean isVisiting(RecursivePairComparator pair) {
        Iterator i = visitingSet().iterator();
        while (i.hasNext()) {
            RecursivePairComparator visited = (RecursivePairComparator)i.next();
            if (visited.sameOrSwapped(pair))
                return true;
        }
        return false;
    }

    private static ThreadLocal visiting = new ThreadLocal();
    private static Set visitingSet() {
        Set set = (Set)visiting.get();
        if (set == null) {
            set = new HashSet();
            visiting.set(set);
        }
        return set;
    }

    @Override
    public boolean equals(Object object) {
        return object == this || (object != null && object.getClass().equals(this.getClass()) && sameOrSwapped((RecursivePairComparator)object));
    }
}
