package app.bridge;

import au.com.melmeren.point.data.EventNotificationDao;
import au.com.melmeren.point.model.PendingEvent;
import au.com.melmeren.point.net.engine.event.EventNotification;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * The suspending block that EventNotificationDao hands to withTransaction: kind 4 saves a
 * notification, kind 5 a pending event, each through the DAO's inherited save body.
 */
public final class TransactionBlock implements Function1<Continuation<Object>, Object> {
    private final int kind;
    private final EventNotificationDao dao;
    private final Object argument;

    public TransactionBlock(int kind, EventNotificationDao dao, Object argument) {
        this.kind = kind;
        this.dao = dao;
        this.argument = argument;
    }

    @Override
    public Object invoke(Continuation<Object> continuation) {
        if (kind == 4) {
            return EventNotificationDao.saveNotificationOf(dao, (EventNotification) argument, continuation);
        }
        return EventNotificationDao.saveEventOf(dao, (PendingEvent) argument, continuation);
    }
}
