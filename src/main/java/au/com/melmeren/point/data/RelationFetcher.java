/*
 * Wraps one of nine static batch loaders of EventNotificationDao as a Kotlin one-argument
 * function, so it can be passed wherever a Function1 is expected. The constructor fixes the DAO
 * and a kind number. Each invoke hands the key array and that DAO to the loader chosen by kind,
 * and returns whatever that loader returns.
 */
package au.com.melmeren.point.data;

import androidx.collection.LongSparseArray;

import kotlin.jvm.functions.Function1;

/**
 * Runs one EventNotificationDao batch loader chosen by kind. The argument must be a
 * LongSparseArray, or the cast fails.
 */
public final class RelationFetcher implements Function1 {
    /**
     * Selects the loader: 0 app states, 1 fence exits, 2 locations, 3 zones, 4 crossed fences, 5
     * app infos, 6 lifecycle events, 7 fence entries.
     */
    public final int kind;
    public final EventNotificationDao target;

    public RelationFetcher(EventNotificationDao target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object array) {
        Object result;
        switch (kind) {
            case 0:
                result = EventNotificationDao.fetchAppStatesOf(target, (LongSparseArray) array);
                break;
            case 1:
                result = EventNotificationDao.fetchFenceExitedEventsOf(target, (LongSparseArray) array);
                break;
            case 2:
                result = EventNotificationDao.fetchLocationsOf(target, (LongSparseArray) array);
                break;
            case 3:
                result = EventNotificationDao.fetchZonesOf(target, (LongSparseArray) array);
                break;
            case 4:
                result = EventNotificationDao.fetchCrossedFencesOf(target, (LongSparseArray) array);
                break;
            case 5:
                result = EventNotificationDao.fetchAppInfosOf(target, (LongSparseArray) array);
                break;
            case 6:
                result = EventNotificationDao.fetchLifecycleEventsOf(target, (LongSparseArray) array);
                break;
            case 7:
                result = EventNotificationDao.fetchFenceEnteredEventsOf(target, (LongSparseArray) array);
                break;
            // Any kind outside 0 to 7 loads device info, so an unexpected kind silently loads the
            // wrong relation.
            default:
                result = EventNotificationDao.fetchDeviceInfoOf(target, (LongSparseArray) array);
        }

        return result;
    }
}
