package au.com.melmeren.point.data;

import androidx.collection.LongSparseArray;

import kotlin.jvm.functions.Function1;

/**
 * Runs one EventNotificationDao batch loader chosen by kind. The argument must be a
 * LongSparseArray, or the cast fails.
 */
public final class LongSparseFunction implements Function1 {
    public final int kind;
    public final EventNotificationDao target;

    public LongSparseFunction(EventNotificationDao target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object array) {
        Object result;
        switch (kind) {
            case 0:
                result = EventNotificationDao.invokeLoadAppStates(target, (LongSparseArray) array);
                break;
            case 1:
                result = EventNotificationDao.invokeLoadFenceExited(target, (LongSparseArray) array);
                break;
            case 2:
                result = EventNotificationDao.invokeLoadLocations(target, (LongSparseArray) array);
                break;
            case 3:
                result = EventNotificationDao.invokeLoadZones(target, (LongSparseArray) array);
                break;
            case 4:
                result = EventNotificationDao.invokeLoadCrossedFences(target, (LongSparseArray) array);
                break;
            case 5:
                result = EventNotificationDao.invokeLoadAppInfos(target, (LongSparseArray) array);
                break;
            case 6:
                result = EventNotificationDao.invokeLoadLifecycleEvents(target, (LongSparseArray) array);
                break;
            case 7:
                result = EventNotificationDao.invokeLoadFenceEntered(target, (LongSparseArray) array);
                break;
            // Any kind outside 0 to 7 loads device info, so an unexpected kind silently loads the
            // wrong relation.
            default:
                result = EventNotificationDao.invokeLoadDeviceInfo(target, (LongSparseArray) array);
        }

        return result;
    }
}
