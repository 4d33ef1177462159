/*
 * One Comparator whose kind picks the ordering: 0 sorts Events, 1 GestureHandlers, 2 ViewAtIndex
 * entries, 3 byte arrays, and any other value ordering.PriorityEntry objects. Objects of any other
 * type make the casts throw ClassCastException.
 */
package app.dispatch;

import com.facebook.react.uimanager.ViewAtIndex;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcherImpl;
import com.swmansion.gesturehandler.core.GestureHandler;
import com.swmansion.gesturehandler.core.GestureHandlerOrchestrator;

import java.util.Comparator;

public final class OrderingComparator implements Comparator {
    public final int kind;

    public OrderingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0: {
                Event lhs = (Event) left;
                Event rhs = (Event) right;
                EventDispatcherImpl.Companion companion = EventDispatcherImpl.Companion;
                // Nulls sort before any event; otherwise events go by ascending timestamp.
                if (lhs == null && rhs == null) {
                    return 0;
                }
                if (lhs == null) {
                    return -1;
                }
                if (rhs == null) {
                    return 1;
                }
                // Using the sign of the long difference avoids int overflow on large gaps;
                // timestamps 10 and 5 give diff 5, so the result is 1.
                long diff = lhs.getTimestampMs() - rhs.getTimestampMs();
                if (diff == 0) {
                    return 0;
                }
                return diff < 0 ? -1 : 1;
            }
            case 1: {
                GestureHandler lhs = (GestureHandler) left;
                GestureHandler rhs = (GestureHandler) right;
                GestureHandlerOrchestrator.Companion companion = GestureHandlerOrchestrator.Companion;
                // Active handlers come before awaiting ones, which come before all others. Within
                // the active or awaiting group, the higher activation index comes first: indices 2
                // and 5 give signum(3) = 1, so the index-2 handler sorts after.
                if (lhs.isActive() && rhs.isActive() || lhs.isAwaiting() && rhs.isAwaiting()) {
                    return Integer.signum(rhs.getActivationIndex() - lhs.getActivationIndex());
                }
                if (lhs.isActive()) {
                    return -1;
                }
                if (rhs.isActive()) {
                    return 1;
                }
                if (lhs.isAwaiting()) {
                    return -1;
                }
                return rhs.isAwaiting() ? 1 : 0;
            }
            case 2: {
                ViewAtIndex lhs = (ViewAtIndex) left;
                ViewAtIndex rhs = (ViewAtIndex) right;
                return lhs.mIndex - rhs.mIndex;
            }
            case 3: {
                byte[] lhs = (byte[]) left;
                byte[] rhs = (byte[]) right;
                // Shorter arrays sort first. Equal lengths compare bytes as signed values, so 0x7F
                // against (byte)0x80 gives 127 - (-128) = 255, and 0x7F sorts after.
                if (lhs.length != rhs.length) {
                    return lhs.length - rhs.length;
                }
                for (int i = 0; i < lhs.length; i++) {
                    if (lhs[i] != rhs[i]) {
                        return lhs[i] - rhs[i];
                    }
                }
                return 0;
            }
            default: {
                ordering.PriorityEntry lhs = (ordering.PriorityEntry) left;
                ordering.PriorityEntry rhs = (ordering.PriorityEntry) right;
                // Lower priority comes first. On a tie the larger sequence leads: sequences 3 and
                // 7 give compare(7, 3) = 1, so 7 sorts before 3.
                int diff = Integer.compare(lhs.priority, rhs.priority);
                if (diff != 0) {
                    return diff;
                }
                return Integer.compare(rhs.sequence, lhs.sequence);
            }
        }
    }
}
