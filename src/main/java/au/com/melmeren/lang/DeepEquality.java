/*
 * Compares object graphs by structure rather than identity. deepEquals sends sets to an
 * order-insensitive match, lists to a positional match and maps to a key-by-key match. It treats
 * any two Numbers as equal when their double values match and otherwise falls back to equals. Each
 * collection comparison runs inside a RecursivePairComparator, which records the pair on the
 * current thread, so a cyclic structure that meets the same pair again counts as equal instead of
 * recursing forever. Nested elements go back through deepEquals, so the same rules apply at every
 * level.
 */
package au.com.melmeren.lang;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DeepEquality {

    public static boolean deepEquals(Object first, Object second) {
        // Type checks come first, so a Set paired with a List falls through to equals. Integer 1
        // and Double 1.0 both become 1.0 and count as equal, and two nulls are equal.
        if (first instanceof Set && second instanceof Set)
            return setEquals((Set)first, (Set)second);
        else if (first instanceof List && second instanceof List)
            return listEquals((List)first, (List)second);
        else if (first instanceof Map && second instanceof Map)
            return mapEquals((Map)first, (Map)second);
        else if (first instanceof Number && second instanceof Number)
            return ((Number)first).doubleValue() == ((Number)second).doubleValue();
        else if ((first == null && second == null) || (first != null && first.equals(second)))
            return true;
        else
            return false;
    }

    public static boolean setEquals(final Set first, final Set second) {
        if (first == null && second == null)
            return true;
        else if ((first == null) != (second == null))
            return false;
        else {
            // A cheap rejection before the quadratic matching loop below.
            if (first.size() != second.size())
                return false;

            return new RecursivePairComparator(first, second) {
                @Override
                public boolean compareElements(Object one, Object two) {
                    return compareSets((Set)one, (Set)two);
                }
                public boolean compareSets(Set first, Set second) {
                    // Each element of second that deep-equals some element of first is removed
                    // from leftovers. The sets count as equal only when every element of first
                    // has a deep-equal match and nothing is left.
                    Set leftovers = new HashSet(second);
                    Iterator i = first.iterator();
                    while(i.hasNext()){
                        Object item1 = i.next();
                        boolean found = false;
                        // The inner loop does not stop at the first match, so every element of
                        // second that deep-equals item1 is removed from leftovers.
                        Iterator i2 = second.iterator();
                        while(i2.hasNext()){
                            Object item2 = i2.next();
                            if(deepEquals(item1, item2)) {
                                leftovers.remove(item2);
                                found = true;
                            }
                        }
                        if(!found)
                            return false;
                    }

                    return leftovers.isEmpty();
                }
            }.compare();
        }
    }

    public static boolean listEquals(List first, List second){
        return new RecursivePairComparator(first, second) {
            @Override
            public boolean compareElements(Object one, Object two) {
                return compareLists((List)one, (List)two);
            }
            public boolean compareLists(List a, List b) {
                if (a.size() != b.size())
                    return false;

                // Elements are compared pairwise in iteration order. For example, [1, 2] and [2,
                // 1] already differ at the first position.
                Iterator iter1 = a.iterator();
                Iterator iter2 = b.iterator();

                while(iter1.hasNext() && iter2.hasNext())
                    if(!deepEquals(iter1.next(), iter2.next()))
                        return false;
                return true;
            }
        }.compare();
    }

    public static boolean mapEquals(final Map a, final Map b) {
        return new RecursivePairComparator(a, b){
            @Override
            public boolean compareElements(Object one, Object two){
                return compareMaps((Map)one, (Map)two);
            }
            public boolean compareMaps(Map map1, Map map2){
                // Equal sizes plus a matching entry for every key of map1 is taken as equality.
                // Each lookup scans map2 and compares keys with deepEquals, so keys that are equal
                // only by structure, such as two equal lists, still match.
                if(map1.size() != map2.size())
                    return false;

                Iterator i1 = map1.entrySet().iterator();
                while(i1.hasNext()){
                    Map.Entry item1 = (Map.Entry)i1.next();
                    Object key1 = item1.getKey();
                    Object value1 = item1.getValue();

                    boolean matched = false;

                    Iterator i2 = map2.entrySet().iterator();
                    while(i2.hasNext()){
                        Map.Entry item2 = (Map.Entry)i2.next();
                        Object key2 = item2.getKey();
                        Object value2 = item2.getValue();

                        // the first matching key decides
                        if(DeepEquality.deepEquals(key1, key2)){
                            matched = DeepEquality.deepEquals(value1, value2);
                            break;
                        }
                    }

                    // Stays false both when map2 has no deep-equal key and when the matching key
                    // holds a different value.
                    if(matched == false){
                        return false;
                    }
                }

                return true;
            }
        }.compare();
    }

    /**
     * Compares positionally through toArray with plain equals, without recursion or cycle
     * tracking. For sets, the result therefore depends on both iteration orders.
     */
    public static boolean collectionEquals(Collection first, Collection second) {
        Object[] a1 = first.toArray();
        Object[] a2 = second.toArray();
        if (a1.length != a2.length)
            return false;

        for (int i = 0; i < a1.length; i++) {
            if (!nullSafeEquals(a1[i], a2[i]))
                return false;
        }
        return true;
    }

    /**
     * Two nulls are equal, and exactly one null is not.
     */
    public static boolean nullSafeEquals(Object o1, Object o2) {
        if (o1 == o2)
            return true;
        if (o1 == null || o2 == null)
            return false;

        return o1.equals(o2);
    }

    /**
     * Adds only the cycle guard: a pair already being compared on this thread counts as equal, and
     * otherwise equals decides. compare handles nulls first, so one is never null inside
     * compareElements.
     */
    public static boolean objectEquals(Object first, Object second) {
        return new RecursivePairComparator(first, second) {
            @Override
            public boolean compareElements(Object one, Object two) {
                return one.equals(two);
            }
        }.compare();
    }
}
