/*
 * Stores notifications and the event records attached to them in SQLite through Room, and reads
 * them back as nested detail objects. Each write uses one insertion, deletion or update adapter
 * built in the constructor, runs inside its own explicit transaction, and is dispatched by
 * CoroutinesRoom so callers suspend rather than block; two methods run blocking instead. Each
 * detail read first scans the parent rows to collect keys into LongSparseArray maps. Private load
 * methods then fill those maps with child rows through batched IN queries, and a second scan
 * builds the result objects. Fence and lifecycle loaders go one level deeper and load locations,
 * crossed fences and app states keyed by triggerId.
 */
package au.com.melmeren.point.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.point.data.dbmodel.AppInfoEntity;
import au.com.melmeren.point.data.dbmodel.AppStateEntity;
import au.com.melmeren.point.data.dbmodel.CrossedFenceEntity;
import au.com.melmeren.point.data.dbmodel.DeviceInfoEntity;
import au.com.melmeren.point.data.dbmodel.FenceEnteredEntity;
import au.com.melmeren.point.data.dbmodel.FenceEnteredWithRelationships;
import au.com.melmeren.point.data.dbmodel.FenceExitedEntity;
import au.com.melmeren.point.data.dbmodel.FenceExitedWithDetails;
import au.com.melmeren.point.data.dbmodel.LifecycleEventEntity;
import au.com.melmeren.point.data.dbmodel.LifecycleEventWithLocation;
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationEntity;
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationWithDetails;
import au.com.melmeren.point.data.dbmodel.LocationEntity;
import au.com.melmeren.point.data.dbmodel.NotificationEntity;
import au.com.melmeren.point.data.dbmodel.NotificationWithDetails;
import au.com.melmeren.point.data.dbmodel.PendingFenceEntity;
import au.com.melmeren.point.data.dbmodel.PendingFenceWithDetails;
import au.com.melmeren.point.data.dbmodel.ZoneInfoEntity;
import au.com.melmeren.point.model.LocationDetails;
import au.com.melmeren.point.model.PendingEvent;
import au.com.melmeren.point.net.engine.AuthorizationStatus;
import au.com.melmeren.point.net.engine.LocationPermission;
import au.com.melmeren.point.net.engine.ViewState;
import au.com.melmeren.point.net.engine.event.EventNotification;
import au.com.melmeren.point.net.engine.event.NotificationType;
import au.com.melmeren.point.net.engine.event.TriggerEvent;

import app.bridge.TransactionBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.threeten.bp.Instant;

/**
 * Subclass of NotificationDao that overrides its data-access methods. The inherited
 * saveEventInTransaction and saveNotificationInTransaction stay reachable only through the private
 * superSave methods at the end of the class. Every field is assigned once, at its declaration or
 * in the constructor, and is then shared by every call on this instance, so the adapters and
 * converters must tolerate use from whichever executor thread Room picks.
 */
public final class EventNotificationDao extends NotificationDao {
    /**
     * One converter of each kind serves every query and every adapter in this class. UUID,
     * Instant, enum and JSON columns pass through them in both directions, so changing a converter
     * changes both what is written and how existing rows are read back.
     */
    private final UuidConverter uuidConverter = new UuidConverter();
    private final NotificationTypeConverter notificationTypeConverter = new NotificationTypeConverter();
    private final InstantConverter instantConverter = new InstantConverter();
    private final TriggerTypeConverter triggerTypeConverter = new TriggerTypeConverter();
    /**
     * Turns the pending fence's spatialObject column to and from JSON. On the read side a null
     * result is treated as a corrupt row, and the whole read fails with IllegalStateException.
     */
    private final SpatialObjectJsonAdapter spatialObjectConverter = new SpatialObjectJsonAdapter();
    /**
     * Handles the JSON map columns: zone customData and app info customEventMetaData. As with the
     * spatial converter, a null map on read aborts the enclosing read.
     */
    private final MetaDataJsonAdapter mapConverter = new MetaDataJsonAdapter();
    private final PermissionConverter permissionConverter = new PermissionConverter();
    private final ViewStateConverter viewStateConverter = new ViewStateConverter();
    /**
     * The Room database every statement runs against. The anonymous callables reach it through
     * accessDatabase, and the blocking methods use it directly.
     */
    private final RoomDatabase database;
    /**
     * Insertion adapters, one per table. Each pairs an INSERT OR ABORT statement with a binder
     * that maps entity getters to numbered placeholders in the statement's column order, so a
     * column added to one must be added to the other at the same position.
     */
    private final EntityInsertionAdapter notificationInsertAdapter;
    private final EntityInsertionAdapter lifecycleNotificationInsertAdapter;
    private final EntityInsertionAdapter fenceEnteredInsertAdapter;
    private final EntityInsertionAdapter lifecycleEventInsertAdapter;
    private final EntityInsertionAdapter locationInsertAdapter;
    private final EntityInsertionAdapter crossedFenceInsertAdapter;
    private final EntityInsertionAdapter fenceExitedInsertAdapter;
    private final EntityInsertionAdapter pendingFenceInsertAdapter;
    private final EntityInsertionAdapter appInfoInsertAdapter;
    private final EntityInsertionAdapter appStateInsertAdapter;
    private final EntityInsertionAdapter deviceInfoInsertAdapter;
    private final EntityInsertionAdapter zoneInsertAdapter;
    /**
     * Deletion adapters delete by exactly one key column. handle deletes the row for one entity,
     * and handleMultiple repeats that for each element of a list within the caller's transaction.
     */
    private final EntityDeletionOrUpdateAdapter pendingFenceDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter lifecycleNotificationDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter notificationDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter zoneDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter appInfoDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter deviceInfoDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter fenceEnteredDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter fenceExitedDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter lifecycleEventDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter locationDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter crossedFenceDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter appStateDeleteAdapter;
    /**
     * Update adapters rewrite every column of the row whose notificationId equals the entity's. If
     * no row has that id, nothing changes and no error is raised.
     */
    private final EntityDeletionOrUpdateAdapter notificationUpdateAdapter;
    private final EntityDeletionOrUpdateAdapter lifecycleNotificationUpdateAdapter;

    /**
     * Static bridge to the inherited save logic. The override of saveEventInTransaction hands its
     * work to a TransactionBlock instead of calling super, so the chain saveEventOf →
     * saveEventWithSuper → this method → superSaveEventInTransaction is the route shown here to
     * NotificationDao's own implementation.
     */
    public static Object invokeSuperSaveEventInTransaction(EventNotificationDao dao, PendingEvent event, Continuation continuation) {
        return dao.superSaveEventInTransaction(event, continuation);
    }

    /**
     * Static entry points over the private Unit-returning fetch methods. They take the DAO
     * explicitly so that code holding only a DAO and a key map, such as a relation fetcher, can
     * run a loader on that map. Each one fills the map in place and returns Unit.INSTANCE.
     */
    public static Unit fetchAppStatesOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchAppStates(array);
    }

    public static Unit fetchLocationsOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchLocations(array);
    }

    public static Unit fetchFenceExitedEventsOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchFenceExitedEvents(array);
    }

    /**
     * Reaches the superclass event save through saveEventWithSuper. It adds no logic of its own.
     */
    public static Object saveEventOf(EventNotificationDao dao, PendingEvent event, Continuation continuation) {
        return dao.saveEventWithSuper(event, continuation);
    }

    public static Unit fetchCrossedFencesOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchCrossedFences(array);
    }

    public static Unit fetchFenceEnteredEventsOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchFenceEnteredEvents(array);
    }

    public static Unit fetchDeviceInfoOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchDeviceInfo(array);
    }

    /**
     * Counterpart of saveEventOf for notifications. It goes through saveNotificationWithSuper to
     * the inherited saveNotificationInTransaction.
     */
    public static Object saveNotificationOf(EventNotificationDao dao, EventNotification notification, Continuation continuation) {
        return dao.saveNotificationWithSuper(notification, continuation);
    }

    public static Unit fetchLifecycleEventsOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchLifecycleEvents(array);
    }

    public static Unit fetchZonesOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchZones(array);
    }

    public static Unit fetchAppInfosOf(EventNotificationDao dao, LongSparseArray array) {
        return dao.fetchAppInfos(array);
    }

    /**
     * Inserts one notification row and returns its row id as a Long. The id is bound through
     * nullif(?, 0), so an entity whose notificationId is still 0 is sent as NULL and receives
     * whatever the table assigns for NULL, a fresh rowid if the column is an INTEGER PRIMARY KEY.
     * A non-zero id is written as given, and OR ABORT makes a duplicate throw.
     */
    @Override
    public Object insertNotification(NotificationEntity entity, Continuation continuation) {
        // The second argument, true, makes CoroutinesRoom run the callable on Room's transaction
        // executor. The coroutine stays suspended until call returns or throws.
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                // The explicit transaction pairs with the finally below. endTransaction commits
                // only if setTransactionSuccessful was reached, so an exception from
                // insertAndReturnId rolls the insert back and propagates to the suspended caller.
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                Long id;
                try {
                    id = EventNotificationDao.accessNotificationInsertAdapter(EventNotificationDao.this).insertAndReturnId(entity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                // The id is returned only after endTransaction has run, so the caller never sees
                // an id for a row that was rolled back.
                return id;
            }
        }, continuation);
    }

    /**
     * Deletes each listed entered-fence event by its triggerId, all inside one transaction. If any
     * single delete throws, none of the list's deletes are kept. An empty list runs no statement
     * and commits an empty transaction.
     */
    @Override
    public Object deleteFenceEnteredEvents(List fenceEnteredEvents, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    // handleMultiple binds each entity's triggerId in turn. Every
                    // event_fence_entered row sharing a triggerId is removed, not only the row the
                    // entity came from.
                    EventNotificationDao.accessFenceEnteredDeleteAdapter(EventNotificationDao.this).handleMultiple(fenceEnteredEvents);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Same shape as deleteFenceEnteredEvents, but it targets event_fence_exited and also matches
     * on triggerId. Locations, app states and crossed fences recorded under those trigger ids are
     * left in place and need their own delete calls.
     */
    @Override
    public Object deleteFenceExitedEvents(List fenceExitedEvents, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessFenceExitedDeleteAdapter(EventNotificationDao.this).handleMultiple(fenceExitedEvents);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes locations by locationId. An entity that was built in memory and never read back
     * keeps whatever locationId it was given, and the delete only removes a row whose id equals
     * that value.
     */
    @Override
    public Object deleteLocations(List locations, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessLocationDeleteAdapter(EventNotificationDao.this).handleMultiple(locations);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns every notification_event_entity row as a NotificationWithDetails, carrying its zone,
     * app info, device info and lists of entered and exited fence events. The result size equals
     * the row count. A missing single relation comes back as null, and a missing list relation as
     * an empty list.
     */
    @Override
    public Object getAllNotificationEvents(Continuation continuation) {
        // The statement is acquired here, outside the callable, and released in the callable's
        // finally. A fresh statement is therefore acquired on every call of this method, and it
        // must not be touched after call has run.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity", 0);
        // The signal is passed to CoroutinesRoom.execute, which links it to the calling coroutine.
        // The cursor queries below are opened with a null signal.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                // The parent query and up to five child queries, plus the nested location,
                // crossed-fence and app-state queries, run inside one transaction. No write can
                // land between them, so every child read sees the same snapshot as the parent
                // rows.
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                ArrayList result;
                try {
                    // The third argument asks DBUtil to copy the cursor if needed, and the null is
                    // the cancellation signal for this one query.
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        // OrThrow lookups fail with IllegalArgumentException before any row is
                        // read if the table lacks a column, rather than reading from index -1
                        // later.
                        int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                        int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                        int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                        int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                        int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                        int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        // All five maps are keyed by notificationId. The single-valued relations
                        // (zone, app info, device info) are seeded with null, which the loaders
                        // later replace. The list relations get an empty ArrayList, which the
                        // loaders append to.
                        LongSparseArray zones = new LongSparseArray<>();
                        LongSparseArray appInfos = new LongSparseArray<>();
                        LongSparseArray deviceInfos = new LongSparseArray<>();
                        LongSparseArray fenceEnteredEvents = new LongSparseArray<>();
                        LongSparseArray fenceExitedEvents = new LongSparseArray<>();
                        // First pass: it only registers keys. No entity is built yet, because the
                        // children have to be loaded before any NotificationWithDetails can be
                        // assembled.
                        while (cursor.moveToNext()) {
                            zones.put(cursor.getLong(notificationIdIndex), null);
                            appInfos.put(cursor.getLong(notificationIdIndex), null);
                            deviceInfos.put(cursor.getLong(notificationIdIndex), null);
                            long enteredKey = cursor.getLong(notificationIdIndex);
                            // The containsKey guard keeps an existing list if a key repeats. Every
                            // row with that key then shares one list instead of the last row
                            // replacing it with a fresh, empty one.
                            if (!fenceEnteredEvents.containsKey(enteredKey)) {
                                fenceEnteredEvents.put(enteredKey, new ArrayList<>());
                            }
                            long exitedKey = cursor.getLong(notificationIdIndex);
                            if (!fenceExitedEvents.containsKey(exitedKey)) {
                                fenceExitedEvents.put(exitedKey, new ArrayList<>());
                            }
                        }
                        // Rewinds to before the first row. Without this the cursor would still sit
                        // after the last row, and the second while loop's first moveToNext would
                        // return false and produce an empty result.
                        cursor.moveToPosition(-1);
                        // The five loads are independent. Each one issues its own IN query over
                        // the keys and fills its map in place. The fence loaders also load their
                        // own locations, crossed fences and app states before returning.
                        EventNotificationDao.loadZonesOf(EventNotificationDao.this, zones);
                        EventNotificationDao.loadAppInfosOf(EventNotificationDao.this, appInfos);
                        EventNotificationDao.loadDeviceInfoOf(EventNotificationDao.this, deviceInfos);
                        EventNotificationDao.loadFenceEnteredEventsOf(EventNotificationDao.this, fenceEnteredEvents);
                        EventNotificationDao.loadFenceExitedEventsOf(EventNotificationDao.this, fenceExitedEvents);
                        // Sized to the cursor's row count, since exactly one result is added per
                        // parent row.
                        result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                            UUID triggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                            String notificationTypeText = cursor.getString(notificationTypeIndex);
                            NotificationType notificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                            String installRefText = cursor.getString(installRefIndex);
                            UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                            String projectIdText = cursor.getString(projectIdIndex);
                            UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                            int retryCount = cursor.getInt(retryCountIndex);
                            // A NULL submissionTime column is passed to the converter as null
                            // instead of being read as 0. If the converter then yields null, the
                            // row is rejected below.
                            Long submissionMillis = cursor.isNull(submissionTimeIndex) ? null
                                    : Long.valueOf(cursor.getLong(submissionTimeIndex));
                            Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                            // A null Instant aborts the whole read: the exception skips
                            // setTransactionSuccessful, so the transaction ends without commit,
                            // and the caller gets no partial list.
                            if (submissionTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            NotificationEntity notification = new NotificationEntity(triggerChainId,
                                    notificationType, installRef, projectId, retryCount, submissionTime);
                            // The constructor takes no id, so the notificationId is copied from
                            // the row afterwards. Without it, a later update or delete through
                            // this entity would target id 0.
                            notification.setNotificationId(cursor.getLong(notificationIdIndex));
                            // Every relation is looked up by this row's notificationId. A
                            // notification with no zone_info row finds the null seed and gets a
                            // null zone.
                            ZoneInfoEntity zone = (ZoneInfoEntity) zones.get(cursor.getLong(notificationIdIndex));
                            AppInfoEntity appInfo = (AppInfoEntity) appInfos.get(cursor.getLong(notificationIdIndex));
                            DeviceInfoEntity deviceInfo = (DeviceInfoEntity) deviceInfos.get(cursor.getLong(notificationIdIndex));
                            ArrayList entered = (ArrayList) fenceEnteredEvents.get(cursor.getLong(notificationIdIndex));
                            ArrayList exited = (ArrayList) fenceExitedEvents.get(cursor.getLong(notificationIdIndex));
                            result.add(new NotificationWithDetails(notification, zone, appInfo, deviceInfo, entered, exited));
                        }
                        // Marked successful even though nothing was written, so endTransaction
                        // commits cleanly instead of rolling back a read-only transaction.
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        // Runs on success and on failure. The cursor is closed and the pooled
                        // statement is released before the transaction ends in the outer finally.
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Returns every pending_fence row with its zone and entered-fence list. The pending fence's
     * eventId is the key, and it is matched against correspondingNotificationId in zone_info and
     * event_fence_entered, so these relations only appear when a notification id was stored as the
     * eventId.
     */
    @Override
    public Object getAllPendingFences(Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_fence", 0);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                ArrayList result;
                try {
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                        int spatialObjectIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spatialObject");
                        int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
                        // Only two relations are seeded here, and both are keyed by eventId: the
                        // zone is single-valued with a null seed, and the entered events form a
                        // list with an empty seed.
                        LongSparseArray zones = new LongSparseArray<>();
                        LongSparseArray fenceEnteredEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            zones.put(cursor.getLong(eventIdIndex), null);
                            long enteredKey = cursor.getLong(eventIdIndex);
                            if (!fenceEnteredEvents.containsKey(enteredKey)) {
                                fenceEnteredEvents.put(enteredKey, new ArrayList<>());
                            }
                        }
                        // Rewind for the assembly pass, for the same reason as in
                        // getAllNotificationEvents.
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadZonesOf(EventNotificationDao.this, zones);
                        EventNotificationDao.loadFenceEnteredEventsOf(EventNotificationDao.this, fenceEnteredEvents);
                        result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                            UUID triggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                            String spatialObjectText = cursor.getString(spatialObjectIndex);
                            // The spatial object is stored as JSON text. A row whose JSON converts
                            // to null stops the whole read with IllegalStateException.
                            ISpatialObject spatialObject = EventNotificationDao.accessSpatialObjectConverter(EventNotificationDao.this).fromJson(spatialObjectText);
                            if (spatialObject == null) {
                                throw new IllegalStateException("Expected NON-NULL 'au.com.melmeren.model.geo.ISpatialObject', but it was NULL.");
                            }
                            long eventId = cursor.getLong(eventIdIndex);
                            // eventId is passed to the constructor, unlike the notification
                            // entities whose id is set afterwards.
                            PendingFenceEntity pendingFence = new PendingFenceEntity(triggerChainId, spatialObject, eventId);
                            ZoneInfoEntity zone = (ZoneInfoEntity) zones.get(cursor.getLong(eventIdIndex));
                            ArrayList entered = (ArrayList) fenceEnteredEvents.get(cursor.getLong(eventIdIndex));
                            result.add(new PendingFenceWithDetails(pendingFence, zone, entered));
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Static form of superSaveNotificationInTransaction. Taking the DAO as a parameter lets it be
     * called without an instance method context.
     */
    public static Object invokeSuperSaveNotificationInTransaction(EventNotificationDao dao, EventNotification notification, Continuation continuation) {
        return dao.superSaveNotificationInTransaction(notification, continuation);
    }

    /**
     * Instance-side link of the notification chain. It routes through the static bridge so that
     * saveNotificationOf, this method and invokeSuperSaveNotificationInTransaction all reach the
     * same superclass call.
     */
    private Object saveNotificationWithSuper(EventNotification notification, Continuation continuation) {
        return invokeSuperSaveNotificationInTransaction(this, notification, continuation);
    }

    /**
     * Fills lists of LocationEntity keyed by correspondingTriggerId. Precondition: each key the
     * caller wants filled already maps to a non-null list, because rows whose key maps to null or
     * to nothing are skipped. The lists are appended to, not replaced, so the caller's list
     * instances receive the rows.
     */
    private void loadLocations(LongSparseArray<ArrayList<LocationEntity>> _map) {
        // An empty map would produce "IN ()", which SQLite rejects, so it returns before building
        // any SQL.
        if (_map.isEmpty()) {
            return;
        }
        // Room defines this limit as 999 bound parameters. A larger map, for example 1500 trigger
        // ids, is handed to recursiveFetchLongSparseArray, which splits it into batches within the
        // limit and calls back into a loader through the RelationFetcher for each batch. The true
        // flag tells it that the values are lists.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, true, new RelationFetcher(this, 2));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The explicit column list fixes the positions 0 to 9 hard-coded below. Reordering or
        // adding a column in this SELECT requires renumbering those constants, since they are not
        // looked up by name.
        _stringBuilder.append("SELECT `correspondingTriggerId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed`,`locationId` FROM `location` WHERE `correspondingTriggerId` IN (");
        final int _inputSize = _map.size();
        // Appends one "?" per key, separated by commas. Three trigger ids give "IN (?,?,?)",
        // matching the three values bound in the loop below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite bind indexes start at 1. keyAt walks the LongSparseArray in ascending key order,
        // so with keys 5, 9 and 12 the parameters are 1→5, 2→9 and 3→12.
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Runs on the caller's thread and inside the caller's transaction if one is open. Every
        // caller shown here opens one first.
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            // Found by name, although the position is fixed at 0. If the column is missing the
            // method returns silently, leaving every seeded list empty instead of failing.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingTriggerId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingTriggerId = 0;
            final int _cursorIndexOfLongitude = 1;
            final int _cursorIndexOfLatitude = 2;
            final int _cursorIndexOfHorizontalAccuracy = 3;
            final int _cursorIndexOfTime = 4;
            final int _cursorIndexOfAltitude = 5;
            final int _cursorIndexOfVerticalAccuracy = 6;
            final int _cursorIndexOfBearing = 7;
            final int _cursorIndexOfSpeed = 8;
            final int _cursorIndexOfLocationId = 9;
            while(_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<LocationEntity> _item_1;
                // SQLite may return rows in any order. Each row is routed to its own trigger's
                // list by key, so rows for several triggers can interleave safely.
                _item_1 = _map.get(_tmpKey);
                if (_item_1 != null) {
                    final LocationEntity _item_2;
                    final long _tmpCorrespondingTriggerId;
                    _tmpCorrespondingTriggerId = _cursor.getLong(_cursorIndexOfCorrespondingTriggerId);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final float _tmpHorizontalAccuracy;
                    _tmpHorizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
                    final Instant _tmpTime;
                    final Long _tmp;
                    // A NULL time column is handed to the converter as null. A null result is
                    // treated as corrupt data and throws.
                    if (_cursor.isNull(_cursorIndexOfTime)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfTime);
                    }
                    _tmpTime = instantConverter.toInstant(_tmp);
                    if (_tmpTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    // Altitude, vertical accuracy, bearing and speed stay null when their columns
                    // are NULL instead of collapsing to 0. This matches the insert adapter, which
                    // writes NULL for a null getter.
                    final Double _tmpAltitude;
                    if (_cursor.isNull(_cursorIndexOfAltitude)) {
                        _tmpAltitude = null;
                    } else {
                        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    }
                    final Float _tmpVerticalAccuracy;
                    if (_cursor.isNull(_cursorIndexOfVerticalAccuracy)) {
                        _tmpVerticalAccuracy = null;
                    } else {
                        _tmpVerticalAccuracy = _cursor.getFloat(_cursorIndexOfVerticalAccuracy);
                    }
                    final Float _tmpBearing;
                    if (_cursor.isNull(_cursorIndexOfBearing)) {
                        _tmpBearing = null;
                    } else {
                        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
                    }
                    final Float _tmpSpeed;
                    if (_cursor.isNull(_cursorIndexOfSpeed)) {
                        _tmpSpeed = null;
                    } else {
                        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                    }
                    _item_2 = new LocationEntity(_tmpCorrespondingTriggerId,_tmpLongitude,_tmpLatitude,_tmpHorizontalAccuracy,_tmpTime,_tmpAltitude,_tmpVerticalAccuracy,_tmpBearing,_tmpSpeed);
                    final long _tmpLocationId;
                    _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                    // locationId is not a constructor parameter, so it is copied from the row
                    // afterwards. deleteLocations depends on it to find this row again.
                    _item_2.setLocationId(_tmpLocationId);
                    _item_1.add(_item_2);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Fills one ZoneInfoEntity per correspondingNotificationId, replacing the null seeds. If two
     * zone_info rows share a notification id, the one the cursor returns last wins, because put
     * overwrites. The false flag marks the values as single objects when the map is batched.
     */
    private void loadZones(LongSparseArray<ZoneInfoEntity> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, false, new RelationFetcher(this, 3));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `correspondingNotificationId`,`id`,`name`,`customData`,`zoneId` FROM `zone_info` WHERE `correspondingNotificationId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingNotificationId = 0;
            final int _cursorIndexOfId = 1;
            final int _cursorIndexOfName = 2;
            final int _cursorIndexOfCustomData = 3;
            final int _cursorIndexOfZoneId = 4;
            while(_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                // Tests containsKey rather than get, because the seeds are null and a
                // get-and-compare would skip every row.
                if (_map.containsKey(_tmpKey)) {
                    final ZoneInfoEntity _item_1;
                    final long _tmpCorrespondingNotificationId;
                    _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
                    final UUID _tmpId;
                    final String _tmp;
                    _tmp = _cursor.getString(_cursorIndexOfId);
                    _tmpId = uuidConverter.parseUuid(_tmp);
                    final String _tmpName;
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                    final Map _tmpCustomData;
                    final String _tmp_1;
                    _tmp_1 = _cursor.getString(_cursorIndexOfCustomData);
                    // customData is stored as JSON. A null map from the converter aborts the read,
                    // and since this runs inside the caller's transaction, that whole read fails.
                    _tmpCustomData = mapConverter.fromJson(_tmp_1);
                    if (_tmpCustomData == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.lang.String>', but it was NULL.");
                    }
                    _item_1 = new ZoneInfoEntity(_tmpCorrespondingNotificationId,_tmpId,_tmpName,_tmpCustomData);
                    final long _tmpZoneId;
                    _tmpZoneId = _cursor.getLong(_cursorIndexOfZoneId);
                    // zoneId is copied from the row afterwards because deleteZone matches on it.
                    _item_1.setZoneId(_tmpZoneId);
                    // Overwrites the null seed under the same key, so the caller's later lookup by
                    // notificationId returns this zone.
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    // Unit-returning forms used by the relation fetch callbacks.
    private Unit fetchAppInfos(LongSparseArray array) {
        // Loads app infos into the map, then returns Unit.INSTANCE, so the load can run where a
        // function producing Kotlin's Unit is required.
        loadAppInfos(array);
        return Unit.INSTANCE;
    }

    private Unit fetchAppStates(LongSparseArray array) {
        loadAppStates(array);
        return Unit.INSTANCE;
    }

    private Unit fetchCrossedFences(LongSparseArray array) {
        loadCrossedFences(array);
        return Unit.INSTANCE;
    }

    private Unit fetchDeviceInfo(LongSparseArray array) {
        loadDeviceInfo(array);
        return Unit.INSTANCE;
    }

    private Unit fetchFenceEnteredEvents(LongSparseArray array) {
        loadFenceEnteredEvents(array);
        return Unit.INSTANCE;
    }

    private Unit fetchFenceExitedEvents(LongSparseArray array) {
        loadFenceExitedEvents(array);
        return Unit.INSTANCE;
    }

    private Unit fetchLifecycleEvents(LongSparseArray array) {
        loadLifecycleEvents(array);
        return Unit.INSTANCE;
    }

    private Unit fetchLocations(LongSparseArray array) {
        loadLocations(array);
        return Unit.INSTANCE;
    }

    private Unit fetchZones(LongSparseArray array) {
        loadZones(array);
        return Unit.INSTANCE;
    }

    /**
     * Inserts a lifecycle notification and returns its row id. notificationId goes through
     * nullif(?, 0) as with insertNotification, so 0 means "let the table assign it".
     */
    @Override
    public Object insertLifecycleNotification(LifecycleNotificationEntity entity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                Long id;
                try {
                    id = EventNotificationDao.accessLifecycleNotificationInsertAdapter(EventNotificationDao.this).insertAndReturnId(entity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return id;
            }
        }, continuation);
    }

    /**
     * Rewrites every column of the notification whose notificationId matches the entity's. The
     * update adapter binds that id both as the new value and as the WHERE key, so the id itself
     * never changes.
     */
    @Override
    public Object updateNotification(NotificationEntity entity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    // handle runs a single UPDATE OR ABORT. A constraint conflict throws and the
                    // finally ends the transaction without commit.
                    EventNotificationDao.accessNotificationUpdateAdapter(EventNotificationDao.this).handle(entity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns every lifecycle notification with its app info, device info and single lifecycle
     * event. Relations are keyed by notificationId, and a notification without a stored lifecycle
     * event gets null for it.
     */
    @Override
    public Object getAllLifecycleNotifications(Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity", 0);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                ArrayList result;
                try {
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                        int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                        int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                        int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                        int lifecycleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lifecycleId");
                        int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        LongSparseArray appInfos = new LongSparseArray<>();
                        LongSparseArray deviceInfos = new LongSparseArray<>();
                        LongSparseArray lifecycleEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            appInfos.put(cursor.getLong(notificationIdIndex), null);
                            deviceInfos.put(cursor.getLong(notificationIdIndex), null);
                            // The lifecycle event is seeded with null, not a list.
                            // loadLifecycleEvents therefore stores at most one
                            // LifecycleEventWithLocation per notification, and a later row
                            // overwrites an earlier one.
                            lifecycleEvents.put(cursor.getLong(notificationIdIndex), null);
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadAppInfosOf(EventNotificationDao.this, appInfos);
                        EventNotificationDao.loadDeviceInfoOf(EventNotificationDao.this, deviceInfos);
                        EventNotificationDao.loadLifecycleEventsOf(EventNotificationDao.this, lifecycleEvents);
                        result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String notificationTypeText = cursor.getString(notificationTypeIndex);
                            NotificationType notificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                            String installRefText = cursor.getString(installRefIndex);
                            UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                            String projectIdText = cursor.getString(projectIdIndex);
                            UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                            int retryCount = cursor.getInt(retryCountIndex);
                            Long submissionMillis = cursor.isNull(submissionTimeIndex) ? null
                                    : Long.valueOf(cursor.getLong(submissionTimeIndex));
                            Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                            if (submissionTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            // lifecycleId is stored as text and parsed back with the same
                            // converter that formats it on insert.
                            String lifecycleIdText = cursor.getString(lifecycleIdIndex);
                            UUID lifecycleId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(lifecycleIdText);
                            LifecycleNotificationEntity notification = new LifecycleNotificationEntity(notificationType, installRef,
                                    projectId, retryCount, submissionTime, lifecycleId);
                            // Copied from the row so that the update and delete adapters, which
                            // key on notificationId, can address this row.
                            notification.setNotificationId(cursor.getLong(notificationIdIndex));
                            AppInfoEntity appInfo = (AppInfoEntity) appInfos.get(cursor.getLong(notificationIdIndex));
                            DeviceInfoEntity deviceInfo = (DeviceInfoEntity) deviceInfos.get(cursor.getLong(notificationIdIndex));
                            LifecycleEventWithLocation lifecycleEvent = (LifecycleEventWithLocation) lifecycleEvents.get(cursor.getLong(notificationIdIndex));
                            result.add(new LifecycleNotificationWithDetails(notification, appInfo, deviceInfo, lifecycleEvent));
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Fills one DeviceInfoEntity per correspondingNotificationId, replacing the null seeds.
     * Duplicate device_info rows for one notification leave only the last one in cursor order.
     */
    private void loadDeviceInfo(LongSparseArray<DeviceInfoEntity> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, false, new RelationFetcher(this, 8));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Five fixed columns. Positions 0 to 4 below depend on this order.
        _stringBuilder.append("SELECT `correspondingNotificationId`,`os`,`osVersion`,`deviceType`,`deviceInfoId` FROM `device_info` WHERE `correspondingNotificationId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingNotificationId = 0;
            final int _cursorIndexOfOs = 1;
            final int _cursorIndexOfOsVersion = 2;
            final int _cursorIndexOfDeviceType = 3;
            final int _cursorIndexOfDeviceInfoId = 4;
            while(_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                if (_map.containsKey(_tmpKey)) {
                    final DeviceInfoEntity _item_1;
                    final long _tmpCorrespondingNotificationId;
                    _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
                    final String _tmpOs;
                    _tmpOs = _cursor.getString(_cursorIndexOfOs);
                    final String _tmpOsVersion;
                    _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
                    final String _tmpDeviceType;
                    _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
                    _item_1 = new DeviceInfoEntity(_tmpCorrespondingNotificationId,_tmpOs,_tmpOsVersion,_tmpDeviceType);
                    final long _tmpDeviceInfoId;
                    _tmpDeviceInfoId = _cursor.getLong(_cursorIndexOfDeviceInfoId);
                    // deviceInfoId is set after construction because deleteDeviceInfo matches on
                    // it.
                    _item_1.setDeviceInfoId(_tmpDeviceInfoId);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Inserts an entered-fence event and returns the row id SQLite reports. Its statement has no
     * nullif column, so correspondingNotificationId and triggerId are written exactly as the
     * entity holds them.
     */
    @Override
    public Object insertFenceEntered(FenceEnteredEntity fenceEnteredEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                Long id;
                try {
                    id = EventNotificationDao.accessFenceEnteredInsertAdapter(EventNotificationDao.this).insertAndReturnId(fenceEnteredEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return id;
            }
        }, continuation);
    }

    /**
     * Inserts one lifecycle event and returns the SQLite row id. Every value, including triggerId,
     * is written as given.
     */
    @Override
    public Object insertLifecycleEvent(LifecycleEventEntity lifecycleEvent, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                Long id;
                try {
                    id = EventNotificationDao.accessLifecycleEventInsertAdapter(EventNotificationDao.this).insertAndReturnId(lifecycleEvent);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return id;
            }
        }, continuation);
    }

    /**
     * Rewrites a lifecycle notification's columns, lifecycleId included, for the row matching its
     * notificationId. A missing row leaves the table unchanged without error.
     */
    @Override
    public Object updateLifecycleNotification(LifecycleNotificationEntity entity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessLifecycleNotificationUpdateAdapter(EventNotificationDao.this).handle(entity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Instance-side link in the event chain from saveEventOf to superSaveEventInTransaction. It
     * exists so that the static and private forms both lead to the inherited logic.
     */
    private Object saveEventWithSuper(PendingEvent event, Continuation continuation) {
        return invokeSuperSaveEventInTransaction(this, event, continuation);
    }

    /**
     * Fills lists of FenceExitedWithDetails keyed by correspondingNotificationId. Each exited
     * event carries the locations and app state recorded under its own triggerId, which are loaded
     * by nested queries before any element is built.
     */
    private void loadFenceExitedEvents(LongSparseArray<ArrayList<FenceExitedWithDetails>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Oversized maps are batched as in loadLocations. The true flag says each value is a
            // list.
            RelationUtil.recursiveFetchLongSparseArray(_map, true, new RelationFetcher(this, 1));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `correspondingNotificationId`,`fenceId`,`fenceName`,`distance`,`distanceRequired`,`dwellTime`,`eventTime`,`localEventTime`,`triggerId` FROM `event_fence_exited` WHERE `correspondingNotificationId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Unlike the leaf loaders, this query asks DBUtil for a copy, because the cursor is
        // scanned twice with nested queries run in between.
        final Cursor _cursor = DBUtil.query(database, _stmt, true, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingNotificationId = 0;
            final int _cursorIndexOfFenceId = 1;
            final int _cursorIndexOfFenceName = 2;
            final int _cursorIndexOfDistance = 3;
            final int _cursorIndexOfDistanceRequired = 4;
            final int _cursorIndexOfDwellTime = 5;
            final int _cursorIndexOfEventTime = 6;
            final int _cursorIndexOfLocalEventTime = 7;
            final int _cursorIndexOfTriggerId = 8;
            // Local maps keyed by triggerId, not notificationId: locations and app states attach
            // to the individual exited event through its trigger.
            final LongSparseArray<ArrayList<LocationEntity>> _collectionLocations = new LongSparseArray<ArrayList<LocationEntity>>();
            final LongSparseArray<AppStateEntity> _collectionAppState = new LongSparseArray<AppStateEntity>();
            while (_cursor.moveToNext()) {
                // Every exited row registers its trigger id, including rows whose notification is
                // not in the caller's map. Their children are loaded anyway and then ignored in
                // the second pass.
                final long _tmpKey = _cursor.getLong(_cursorIndexOfTriggerId);
                if (!_collectionLocations.containsKey(_tmpKey)) {
                    _collectionLocations.put(_tmpKey, new ArrayList<LocationEntity>());
                }
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfTriggerId);
                _collectionAppState.put(_tmpKey_1, null);
            }
            // Rewind so the assembly pass sees every row again after the nested loaders have run
            // their own queries.
            _cursor.moveToPosition(-1);
            // The nested loads run on the same thread and connection as this cursor, inside the
            // caller's transaction, so the children match the exited rows read above.
            loadLocations(_collectionLocations);
            loadAppStates(_collectionAppState);
            while (_cursor.moveToNext()) {
                final ArrayList<FenceExitedWithDetails> _item_1;
                // Routed by correspondingNotificationId. A row whose notification id maps to no
                // list is skipped.
                _item_1 = _map.get(_cursor.getLong(_itemKeyIndex));
                if (_item_1 != null) {
                    final FenceExitedWithDetails _item_2;
                    final FenceExitedEntity _tmpFenceExited;
                    final long _tmpCorrespondingNotificationId;
                    _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
                    final UUID _tmpFenceId;
                    final String _tmp;
                    _tmp = _cursor.getString(_cursorIndexOfFenceId);
                    _tmpFenceId = uuidConverter.parseUuid(_tmp);
                    final String _tmpFenceName;
                    _tmpFenceName = _cursor.getString(_cursorIndexOfFenceName);
                    final double _tmpDistance;
                    _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                    final double _tmpDistanceRequired;
                    _tmpDistanceRequired = _cursor.getDouble(_cursorIndexOfDistanceRequired);
                    final long _tmpDwellTime;
                    _tmpDwellTime = _cursor.getLong(_cursorIndexOfDwellTime);
                    final Instant _tmpEventTime;
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfEventTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfEventTime);
                    }
                    // eventTime is required. A NULL column or a null conversion throws and ends
                    // the caller's whole read.
                    _tmpEventTime = instantConverter.toInstant(_tmp_1);
                    if (_tmpEventTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    final String _tmpLocalEventTime;
                    _tmpLocalEventTime = _cursor.getString(_cursorIndexOfLocalEventTime);
                    final long _tmpTriggerId;
                    _tmpTriggerId = _cursor.getLong(_cursorIndexOfTriggerId);
                    _tmpFenceExited = new FenceExitedEntity(_tmpCorrespondingNotificationId,_tmpFenceId,_tmpFenceName,_tmpDistance,_tmpDistanceRequired,_tmpDwellTime,_tmpEventTime,_tmpLocalEventTime,_tmpTriggerId);
                    final ArrayList<LocationEntity> _tmpLocations;
                    // Looked up by triggerId. Two exited rows with the same triggerId receive the
                    // same list instance, so changing one element's locations changes the other's.
                    _tmpLocations = _collectionLocations.get(_cursor.getLong(_cursorIndexOfTriggerId));
                    final AppStateEntity _tmpAppState;
                    _tmpAppState = _collectionAppState.get(_cursor.getLong(_cursorIndexOfTriggerId));
                    _item_2 = new FenceExitedWithDetails(_tmpFenceExited,_tmpLocations,_tmpAppState);
                    _item_1.add(_item_2);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Fills one LifecycleEventWithLocation per correspondingNotificationId. Each value pairs the
     * lifecycle event with the app state stored under its triggerId. The location in the type name
     * is not loaded here: only the app state is.
     */
    private void loadLifecycleEvents(LongSparseArray<LifecycleEventWithLocation> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, false, new RelationFetcher(this, 6));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // eventType comes first in this select list, so correspondingNotificationId sits at
        // position 1, unlike the other notification-keyed loaders where it is at 0.
        _stringBuilder.append("SELECT `eventType`,`correspondingNotificationId`,`eventTime`,`localEventTime`,`triggerId` FROM `event_lifecycle` WHERE `correspondingNotificationId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, true, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfEventType = 0;
            final int _cursorIndexOfCorrespondingNotificationId = 1;
            final int _cursorIndexOfEventTime = 2;
            final int _cursorIndexOfLocalEventTime = 3;
            final int _cursorIndexOfTriggerId = 4;
            final LongSparseArray<AppStateEntity> _collectionAppState = new LongSparseArray<AppStateEntity>();
            while (_cursor.moveToNext()) {
                // Only app states are needed, so a single null-seeded map keyed by triggerId is
                // built in the first pass.
                final long _tmpKey = _cursor.getLong(_cursorIndexOfTriggerId);
                _collectionAppState.put(_tmpKey, null);
            }
            _cursor.moveToPosition(-1);
            loadAppStates(_collectionAppState);
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                if (_map.containsKey(_tmpKey)) {
                    final LifecycleEventEntity _tmpLifecycleEvent_1;
                    final TriggerEvent.Type _tmpEventType;
                    final String _tmp;
                    _tmp = _cursor.getString(_cursorIndexOfEventType);
                    // The stored event type string goes through triggerTypeConverter, the same
                    // converter the lifecycle insert adapter uses to write it.
                    _tmpEventType = triggerTypeConverter.toTriggerType(_tmp);
                    final long _tmpCorrespondingNotificationId;
                    _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
                    final Instant _tmpEventTime;
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfEventTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfEventTime);
                    }
                    _tmpEventTime = instantConverter.toInstant(_tmp_1);
                    if (_tmpEventTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    final String _tmpLocalEventTime;
                    _tmpLocalEventTime = _cursor.getString(_cursorIndexOfLocalEventTime);
                    final long _tmpTriggerId;
                    _tmpTriggerId = _cursor.getLong(_cursorIndexOfTriggerId);
                    _tmpLifecycleEvent_1 = new LifecycleEventEntity(_tmpEventType,_tmpCorrespondingNotificationId,_tmpEventTime,_tmpLocalEventTime,_tmpTriggerId);
                    final AppStateEntity _tmpAppState;
                    _tmpAppState = _collectionAppState.get(_cursor.getLong(_cursorIndexOfTriggerId));
                    // Replaces the null seed. If several lifecycle rows share a notification id,
                    // the last one in cursor order is kept.
                    _map.put(_tmpKey, new LifecycleEventWithLocation(_tmpLifecycleEvent_1, _tmpAppState));
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Inserts a location and returns Unit. insert discards the new row id, so a caller needing
     * locationId must read the row back.
     */
    @Override
    public Object insertLocation(LocationEntity locationEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessLocationInsertAdapter(EventNotificationDao.this).insert(locationEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Inserts a pending fence and returns the SQLite row id. eventId is bound directly with no
     * nullif, so an eventId of 0 is stored as 0.
     */
    @Override
    public Object insertPendingFence(PendingFenceEntity pendingFenceEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                Long id;
                try {
                    id = EventNotificationDao.accessPendingFenceInsertAdapter(EventNotificationDao.this).insertAndReturnId(pendingFenceEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return id;
            }
        }, continuation);
    }

    /**
     * Fills lists of FenceEnteredWithRelationships keyed by correspondingNotificationId. Each
     * entered event gets three children keyed by its triggerId: locations, crossed fences and app
     * state, all loaded before the first element is built.
     */
    private void loadFenceEnteredEvents(LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, true, new RelationFetcher(this, 7));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `correspondingNotificationId`,`fenceId`,`fenceName`,`eventTime`,`localEventTime`,`triggerId` FROM `event_fence_entered` WHERE `correspondingNotificationId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // A copy is requested here because the cursor is scanned twice, with three nested loaders
        // querying in between.
        final Cursor _cursor = DBUtil.query(database, _stmt, true, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingNotificationId = 0;
            final int _cursorIndexOfFenceId = 1;
            final int _cursorIndexOfFenceName = 2;
            final int _cursorIndexOfEventTime = 3;
            final int _cursorIndexOfLocalEventTime = 4;
            final int _cursorIndexOfTriggerId = 5;
            final LongSparseArray<ArrayList<LocationEntity>> _collectionLocations = new LongSparseArray<ArrayList<LocationEntity>>();
            final LongSparseArray<ArrayList<CrossedFenceEntity>> _collectionCrossedFence = new LongSparseArray<ArrayList<CrossedFenceEntity>>();
            final LongSparseArray<AppStateEntity> _collectionAppState = new LongSparseArray<AppStateEntity>();
            // One pass seeds all three child maps from the same triggerId. The two list maps get
            // empty lists and the app state map gets null.
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfTriggerId);
                if (!_collectionLocations.containsKey(_tmpKey)) {
                    _collectionLocations.put(_tmpKey, new ArrayList<LocationEntity>());
                }
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfTriggerId);
                if (!_collectionCrossedFence.containsKey(_tmpKey_1)) {
                    _collectionCrossedFence.put(_tmpKey_1, new ArrayList<CrossedFenceEntity>());
                }
                final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfTriggerId);
                _collectionAppState.put(_tmpKey_2, null);
            }
            // Rewound after the seeding pass. The three nested loads come next, and only then does
            // the second pass read rows again.
            _cursor.moveToPosition(-1);
            // The order of the three nested loads does not matter. Each one fills only its own
            // map, and all three complete before assembly starts.
            loadLocations(_collectionLocations);
            loadCrossedFences(_collectionCrossedFence);
            loadAppStates(_collectionAppState);
            while (_cursor.moveToNext()) {
                final ArrayList<FenceEnteredWithRelationships> _item_1;
                _item_1 = _map.get(_cursor.getLong(_itemKeyIndex));
                if (_item_1 != null) {
                    final FenceEnteredWithRelationships _item_2;
                    final FenceEnteredEntity _tmpFenceEntered;
                    final long _tmpCorrespondingNotificationId;
                    _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
                    final UUID _tmpFenceId;
                    final String _tmp;
                    _tmp = _cursor.getString(_cursorIndexOfFenceId);
                    _tmpFenceId = uuidConverter.parseUuid(_tmp);
                    final String _tmpFenceName;
                    _tmpFenceName = _cursor.getString(_cursorIndexOfFenceName);
                    final Instant _tmpEventTime;
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfEventTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfEventTime);
                    }
                    _tmpEventTime = instantConverter.toInstant(_tmp_1);
                    if (_tmpEventTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    final String _tmpLocalEventTime;
                    _tmpLocalEventTime = _cursor.getString(_cursorIndexOfLocalEventTime);
                    final long _tmpTriggerId;
                    _tmpTriggerId = _cursor.getLong(_cursorIndexOfTriggerId);
                    _tmpFenceEntered = new FenceEnteredEntity(_tmpCorrespondingNotificationId,_tmpFenceId,_tmpFenceName,_tmpEventTime,_tmpLocalEventTime,_tmpTriggerId);
                    final ArrayList<LocationEntity> _tmpLocations;
                    // The three child lookups use this row's triggerId. A trigger with no crossed
                    // fences still gets its seeded empty list instead of null.
                    _tmpLocations = _collectionLocations.get(_cursor.getLong(_cursorIndexOfTriggerId));
                    final ArrayList<CrossedFenceEntity> _tmpCrossedFences;
                    _tmpCrossedFences = _collectionCrossedFence.get(_cursor.getLong(_cursorIndexOfTriggerId));
                    final AppStateEntity _tmpAppState;
                    _tmpAppState = _collectionAppState.get(_cursor.getLong(_cursorIndexOfTriggerId));
                    _item_2 = new FenceEnteredWithRelationships(_tmpFenceEntered,_tmpLocations,_tmpCrossedFences,_tmpAppState);
                    // Appended to the caller's list for this notification, so entered events keep
                    // the cursor's row order within each notification.
                    _item_1.add(_item_2);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Inserts one crossed fence and returns Unit. crossedFenceId goes through nullif(?, 0), so a 0
     * id lets the table assign one, and that value is not returned.
     */
    @Override
    public Object insertCrossedFence(CrossedFenceEntity fenceCrossedEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessCrossedFenceInsertAdapter(EventNotificationDao.this).insert(fenceCrossedEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Inserts app info and returns Unit. An appInfoId of 0 is sent as NULL through nullif.
     */
    @Override
    public Object insertAppInfo(AppInfoEntity appInfoData, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessAppInfoInsertAdapter(EventNotificationDao.this).insert(appInfoData);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Looks up the pending fence whose eventId equals the argument, with its zone and entered
     * events, or returns null if none exists. The query and its child loads share one transaction.
     */
    @Override
    public Object getPendingFenceByEventId(long eventId, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_fence WHERE eventId = ?", 1);
        // The id is bound before the callable is queued, so it is fixed at the moment of the call.
        statement.bindLong(1, eventId);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public PendingFenceWithDetails call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                PendingFenceWithDetails result;
                try {
                    // Stays null when the cursor is empty. The relation loads then see empty maps
                    // and return without querying.
                    result = null;
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                        int spatialObjectIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spatialObject");
                        int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
                        LongSparseArray zones = new LongSparseArray<>();
                        LongSparseArray fenceEnteredEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            zones.put(cursor.getLong(eventIdIndex), null);
                            long enteredKey = cursor.getLong(eventIdIndex);
                            if (!fenceEnteredEvents.containsKey(enteredKey)) {
                                fenceEnteredEvents.put(enteredKey, new ArrayList<>());
                            }
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadZonesOf(EventNotificationDao.this, zones);
                        EventNotificationDao.loadFenceEnteredEventsOf(EventNotificationDao.this, fenceEnteredEvents);
                        // moveToFirst ignores the cursor's current position. Only the first
                        // matching row is turned into a result, even if eventId matched several
                        // rows.
                        if (cursor.moveToFirst()) {
                            String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                            UUID triggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                            String spatialObjectText = cursor.getString(spatialObjectIndex);
                            ISpatialObject spatialObject = EventNotificationDao.accessSpatialObjectConverter(EventNotificationDao.this).fromJson(spatialObjectText);
                            if (spatialObject == null) {
                                throw new IllegalStateException("Expected NON-NULL 'au.com.melmeren.model.geo.ISpatialObject', but it was NULL.");
                            }
                            long foundEventId = cursor.getLong(eventIdIndex);
                            PendingFenceEntity pendingFence = new PendingFenceEntity(triggerChainId, spatialObject, foundEventId);
                            ZoneInfoEntity zone = (ZoneInfoEntity) zones.get(cursor.getLong(eventIdIndex));
                            ArrayList entered = (ArrayList) fenceEnteredEvents.get(cursor.getLong(eventIdIndex));
                            result = new PendingFenceWithDetails(pendingFence, zone, entered);
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Inserts an exited-fence event and returns the SQLite row id. triggerId and
     * correspondingNotificationId are written exactly as given.
     */
    @Override
    public Object insertFenceExited(FenceExitedEntity fenceExitedEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                Long id;
                try {
                    id = EventNotificationDao.accessFenceExitedInsertAdapter(EventNotificationDao.this).insertAndReturnId(fenceExitedEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return id;
            }
        }, continuation);
    }

    /**
     * Inserts device info and returns Unit. deviceInfoId 0 becomes NULL through nullif, so the
     * table assigns the stored id.
     */
    @Override
    public Object insertDeviceInfo(DeviceInfoEntity deviceInfoEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessDeviceInfoInsertAdapter(EventNotificationDao.this).insert(deviceInfoEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Blocking insert: it runs on the caller's thread, not through CoroutinesRoom. The caller
     * therefore must not be the main thread if Room's main-thread check is on.
     */
    @Override
    public void insertAppState(AppStateEntity appState) {
        // Throws if the current thread is inside a suspending Room transaction. A plain
        // beginTransaction here would not join that transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            appStateInsertAdapter.insert(appState);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts a zone and returns Unit. zoneId 0 is sent as NULL, and customData is written as JSON
     * through mapConverter.
     */
    @Override
    public Object insertZone(ZoneInfoEntity zoneInfoEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessZoneInsertAdapter(EventNotificationDao.this).insert(zoneInfoEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes each crossed fence by crossedFenceId, all in one transaction. An exception on any
     * element rolls back the ones already deleted.
     */
    @Override
    public Object deleteCrossedFences(List crossedFences, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessCrossedFenceDeleteAdapter(EventNotificationDao.this).handleMultiple(crossedFences);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Fills lists of CrossedFenceEntity keyed by correspondingTriggerId. Each crossing embeds a
     * LocationDetails built from eight location columns stored inline in crossed_fence rather than
     * taken from the location table.
     */
    private void loadCrossedFences(LongSparseArray<ArrayList<CrossedFenceEntity>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, true, new RelationFetcher(this, 4));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Thirteen fixed columns. crossedFenceId sits at position 4, between crossTime and the
        // inline location fields, and the constants below must follow this order.
        _stringBuilder.append("SELECT `correspondingTriggerId`,`fenceId`,`fenceName`,`crossTime`,`crossedFenceId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed` FROM `crossed_fence` WHERE `correspondingTriggerId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingTriggerId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingTriggerId = 0;
            final int _cursorIndexOfFenceId = 1;
            final int _cursorIndexOfFenceName = 2;
            final int _cursorIndexOfCrossTime = 3;
            final int _cursorIndexOfCrossedFenceId = 4;
            final int _cursorIndexOfLongitude = 5;
            final int _cursorIndexOfLatitude = 6;
            final int _cursorIndexOfHorizontalAccuracy = 7;
            final int _cursorIndexOfTime = 8;
            final int _cursorIndexOfAltitude = 9;
            final int _cursorIndexOfVerticalAccuracy = 10;
            final int _cursorIndexOfBearing = 11;
            final int _cursorIndexOfSpeed = 12;
            while(_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<CrossedFenceEntity> _item_1;
                _item_1 = _map.get(_tmpKey);
                if (_item_1 != null) {
                    final CrossedFenceEntity _item_2;
                    final long _tmpCorrespondingTriggerId;
                    _tmpCorrespondingTriggerId = _cursor.getLong(_cursorIndexOfCorrespondingTriggerId);
                    final String _tmpFenceId;
                    // fenceId is read as plain text here, unlike the UUID-converted fenceId of the
                    // entered and exited tables. The insert adapter likewise writes it with
                    // bindString and no conversion.
                    _tmpFenceId = _cursor.getString(_cursorIndexOfFenceId);
                    final String _tmpFenceName;
                    _tmpFenceName = _cursor.getString(_cursorIndexOfFenceName);
                    final Instant _tmpCrossTime;
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfCrossTime)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfCrossTime);
                    }
                    // The row carries two required timestamps: crossTime and the location's own
                    // time. Either being null aborts the read.
                    _tmpCrossTime = instantConverter.toInstant(_tmp);
                    if (_tmpCrossTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final float _tmpHorizontalAccuracy;
                    _tmpHorizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
                    final Instant _tmpTime;
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfTime);
                    }
                    _tmpTime = instantConverter.toInstant(_tmp_1);
                    if (_tmpTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    final Double _tmpAltitude;
                    if (_cursor.isNull(_cursorIndexOfAltitude)) {
                        _tmpAltitude = null;
                    } else {
                        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    }
                    final Float _tmpVerticalAccuracy;
                    if (_cursor.isNull(_cursorIndexOfVerticalAccuracy)) {
                        _tmpVerticalAccuracy = null;
                    } else {
                        _tmpVerticalAccuracy = _cursor.getFloat(_cursorIndexOfVerticalAccuracy);
                    }
                    final Float _tmpBearing;
                    if (_cursor.isNull(_cursorIndexOfBearing)) {
                        _tmpBearing = null;
                    } else {
                        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
                    }
                    final Float _tmpSpeed;
                    if (_cursor.isNull(_cursorIndexOfSpeed)) {
                        _tmpSpeed = null;
                    } else {
                        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                    }
                    // The inline location fields become one LocationDetails object. The crossed
                    // fence entity holds it instead of a separate LocationEntity, so these
                    // crossings never appear in loadLocations.
                    final LocationDetails _tmpGeofenceDetails = new LocationDetails(_tmpLongitude,_tmpLatitude,_tmpHorizontalAccuracy,_tmpTime,_tmpAltitude,_tmpVerticalAccuracy,_tmpBearing,_tmpSpeed);
                    _item_2 = new CrossedFenceEntity(_tmpCorrespondingTriggerId,_tmpFenceId,_tmpFenceName,_tmpCrossTime,_tmpGeofenceDetails);
                    final long _tmpCrossedFenceId;
                    _tmpCrossedFenceId = _cursor.getLong(_cursorIndexOfCrossedFenceId);
                    // The id is set after construction because deleteCrossedFences matches on it.
                    _item_2.setCrossedFenceId(_tmpCrossedFenceId);
                    _item_1.add(_item_2);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Runs the event save inside RoomDatabaseKt.withTransaction. The coroutine suspends while one
     * transaction wraps everything the TransactionBlock does with this DAO and the event. Other
     * suspending DAO calls made inside that block join the same transaction.
     */
    @Override
    public Object saveEventInTransaction(PendingEvent event, Continuation continuation) {
        return RoomDatabaseKt.withTransaction(database, new TransactionBlock(5, this, event), continuation);
    }

    /**
     * Returns lifecycle events whose eventTime is strictly earlier than the timestamp, each with
     * the app state stored under its triggerId.
     */
    @Override
    public Object getLifecycleEventsBefore(Instant timestamp, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM event_lifecycle WHERE eventTime < ?", 1);
        // If the converter returns null, NULL is bound. In SQL, eventTime < NULL is never true, so
        // the result is then an empty list.
        Long millis = instantConverter.toMillis(timestamp);
        if (millis == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, millis);
        }
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                ArrayList result;
                try {
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int eventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventType");
                        int correspondingNotificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                "correspondingNotificationId");
                        int eventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventTime");
                        int localEventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localEventTime");
                        int triggerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerId");
                        LongSparseArray appStates = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            // Only app states are loaded, keyed by triggerId and seeded with null.
                            appStates.put(cursor.getLong(triggerIdIndex), null);
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadAppStatesOf(EventNotificationDao.this, appStates);
                        result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String eventTypeText = cursor.getString(eventTypeIndex);
                            TriggerEvent.Type eventType = EventNotificationDao.accessTriggerTypeConverter(EventNotificationDao.this).toTriggerType(eventTypeText);
                            long correspondingNotificationId = cursor.getLong(correspondingNotificationIdIndex);
                            Long eventMillis = cursor.isNull(eventTimeIndex) ? null
                                    : Long.valueOf(cursor.getLong(eventTimeIndex));
                            Instant eventTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(eventMillis);
                            if (eventTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            String localEventTime = cursor.getString(localEventTimeIndex);
                            long triggerId = cursor.getLong(triggerIdIndex);
                            LifecycleEventEntity lifecycleEvent = new LifecycleEventEntity(eventType,
                                    correspondingNotificationId, eventTime, localEventTime, triggerId);
                            // A lifecycle event whose trigger has no app_state row gets a null app
                            // state.
                            AppStateEntity appState = (AppStateEntity) appStates.get(cursor.getLong(triggerIdIndex));
                            result.add(new LifecycleEventWithLocation(lifecycleEvent, appState));
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Deletes the pending fence row whose eventId matches the entity's. Other fields of the entity
     * play no part in the match.
     */
    @Override
    public Object deletePendingFence(PendingFenceEntity fence, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessPendingFenceDeleteAdapter(EventNotificationDao.this).handle(fence);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes the lifecycle notification by notificationId. The statement touches only that table.
     * App info, device info and lifecycle events tied to it have their own delete methods.
     */
    @Override
    public Object deleteLifecycleNotification(LifecycleNotificationEntity entity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessLifecycleNotificationDeleteAdapter(EventNotificationDao.this).handle(entity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes only the notification_event_entity row with this notificationId. Zones, infos and
     * fence events linked through correspondingNotificationId are not touched by this statement.
     */
    @Override
    public Object deleteNotification(NotificationEntity entity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessNotificationDeleteAdapter(EventNotificationDao.this).handle(entity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the notification with this id and all five relations, or null if no row matches.
     */
    @Override
    public Object getNotificationByNotificationId(long notificationId, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity WHERE notificationId = ?",
                1);
        statement.bindLong(1, notificationId);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public NotificationWithDetails call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                NotificationWithDetails result;
                try {
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                        int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                        int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                        int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                        int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                        int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        LongSparseArray zones = new LongSparseArray<>();
                        LongSparseArray appInfos = new LongSparseArray<>();
                        LongSparseArray deviceInfos = new LongSparseArray<>();
                        LongSparseArray fenceEnteredEvents = new LongSparseArray<>();
                        LongSparseArray fenceExitedEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            zones.put(cursor.getLong(notificationIdIndex), null);
                            appInfos.put(cursor.getLong(notificationIdIndex), null);
                            deviceInfos.put(cursor.getLong(notificationIdIndex), null);
                            long enteredKey = cursor.getLong(notificationIdIndex);
                            if (!fenceEnteredEvents.containsKey(enteredKey)) {
                                fenceEnteredEvents.put(enteredKey, new ArrayList<>());
                            }
                            long exitedKey = cursor.getLong(notificationIdIndex);
                            if (!fenceExitedEvents.containsKey(exitedKey)) {
                                fenceExitedEvents.put(exitedKey, new ArrayList<>());
                            }
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadZonesOf(EventNotificationDao.this, zones);
                        EventNotificationDao.loadAppInfosOf(EventNotificationDao.this, appInfos);
                        EventNotificationDao.loadDeviceInfoOf(EventNotificationDao.this, deviceInfos);
                        EventNotificationDao.loadFenceEnteredEventsOf(EventNotificationDao.this, fenceEnteredEvents);
                        EventNotificationDao.loadFenceExitedEventsOf(EventNotificationDao.this, fenceExitedEvents);
                        // Only the first row is used. Children were loaded for every key seeded in
                        // the first pass, which for a lookup by id is at most one.
                        if (cursor.moveToFirst()) {
                            String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                            UUID triggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                            String notificationTypeText = cursor.getString(notificationTypeIndex);
                            NotificationType notificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                            String installRefText = cursor.getString(installRefIndex);
                            UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                            String projectIdText = cursor.getString(projectIdIndex);
                            UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                            int retryCount = cursor.getInt(retryCountIndex);
                            Long submissionMillis = cursor.isNull(submissionTimeIndex) ? null
                                    : Long.valueOf(cursor.getLong(submissionTimeIndex));
                            Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                            if (submissionTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            NotificationEntity notification = new NotificationEntity(triggerChainId,
                                    notificationType, installRef, projectId, retryCount, submissionTime);
                            notification.setNotificationId(cursor.getLong(notificationIdIndex));
                            ZoneInfoEntity zone = (ZoneInfoEntity) zones.get(cursor.getLong(notificationIdIndex));
                            AppInfoEntity appInfo = (AppInfoEntity) appInfos.get(cursor.getLong(notificationIdIndex));
                            DeviceInfoEntity deviceInfo = (DeviceInfoEntity) deviceInfos.get(cursor.getLong(notificationIdIndex));
                            ArrayList entered = (ArrayList) fenceEnteredEvents.get(cursor.getLong(notificationIdIndex));
                            ArrayList exited = (ArrayList) fenceExitedEvents.get(cursor.getLong(notificationIdIndex));
                            result = new NotificationWithDetails(notification, zone, appInfo, deviceInfo, entered, exited);
                        } else {
                            // With no matching row the result is null, not an empty detail object.
                            // Callers must check for it.
                            result = null;
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Deletes the zone by zoneId. A ZoneInfoEntity that was never read back from the database
     * holds whatever zoneId it was built with.
     */
    @Override
    public Object deleteZone(ZoneInfoEntity zoneInfoEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessZoneDeleteAdapter(EventNotificationDao.this).handle(zoneInfoEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes app info by appInfoId, in its own transaction.
     */
    @Override
    public Object deleteAppInfo(AppInfoEntity appInfoData, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessAppInfoDeleteAdapter(EventNotificationDao.this).handle(appInfoData);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes device info by deviceInfoId. A missing row is not an error.
     */
    @Override
    public Object deleteDeviceInfo(DeviceInfoEntity deviceInfoEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessDeviceInfoDeleteAdapter(EventNotificationDao.this).handle(deviceInfoEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes every event_lifecycle row whose triggerId equals this event's, not just the one row
     * it was read from.
     */
    @Override
    public Object deleteLifecycleEvent(LifecycleEventEntity lifecycleEvent, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessLifecycleEventDeleteAdapter(EventNotificationDao.this).handle(lifecycleEvent);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Finds the lifecycle notification with this lifecycleId and loads its app info, device info
     * and lifecycle event. Returns null when absent.
     */
    @Override
    public Object getLifecycleNotificationWithDetailsByLifecycleId(UUID lifecycleUUID, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity WHERE lifecycleId = ?",
                1);
        // The UUID is bound as text through the same converter the insert adapter uses, so the
        // WHERE match depends on both sides formatting UUIDs the same way.
        statement.bindString(1, uuidConverter.uuidToString(lifecycleUUID));
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public LifecycleNotificationWithDetails call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                LifecycleNotificationWithDetails result;
                try {
                    result = null;
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                        int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                        int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                        int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                        int lifecycleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lifecycleId");
                        int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        LongSparseArray appInfos = new LongSparseArray<>();
                        LongSparseArray deviceInfos = new LongSparseArray<>();
                        LongSparseArray lifecycleEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            appInfos.put(cursor.getLong(notificationIdIndex), null);
                            deviceInfos.put(cursor.getLong(notificationIdIndex), null);
                            lifecycleEvents.put(cursor.getLong(notificationIdIndex), null);
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadAppInfosOf(EventNotificationDao.this, appInfos);
                        EventNotificationDao.loadDeviceInfoOf(EventNotificationDao.this, deviceInfos);
                        EventNotificationDao.loadLifecycleEventsOf(EventNotificationDao.this, lifecycleEvents);
                        if (cursor.moveToFirst()) {
                            String notificationTypeText = cursor.getString(notificationTypeIndex);
                            NotificationType notificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                            String installRefText = cursor.getString(installRefIndex);
                            UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                            String projectIdText = cursor.getString(projectIdIndex);
                            UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                            int retryCount = cursor.getInt(retryCountIndex);
                            // Same null handling as the other readers, with the test negated. Only
                            // a NULL column becomes null.
                            Long submissionMillis = !cursor.isNull(submissionTimeIndex)
                                    ? Long.valueOf(cursor.getLong(submissionTimeIndex)) : null;
                            Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                            if (submissionTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            String lifecycleIdText = cursor.getString(lifecycleIdIndex);
                            UUID lifecycleId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(lifecycleIdText);
                            LifecycleNotificationEntity notification = new LifecycleNotificationEntity(notificationType,
                                    installRef, projectId, retryCount, submissionTime, lifecycleId);
                            notification.setNotificationId(cursor.getLong(notificationIdIndex));
                            AppInfoEntity appInfo = (AppInfoEntity) appInfos.get(cursor.getLong(notificationIdIndex));
                            DeviceInfoEntity deviceInfo = (DeviceInfoEntity) deviceInfos.get(cursor.getLong(notificationIdIndex));
                            LifecycleEventWithLocation lifecycleEvent = (LifecycleEventWithLocation) lifecycleEvents.get(cursor.getLong(notificationIdIndex));
                            result = new LifecycleNotificationWithDetails(notification, appInfo, deviceInfo, lifecycleEvent);
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Deletes each app state by appStateId inside one transaction. An empty list commits without
     * running any statement.
     */
    @Override
    public Object deleteAppStates(List appStateEntities, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessAppStateDeleteAdapter(EventNotificationDao.this).handleMultiple(appStateEntities);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Single-entity form of deleteAppStates. It uses the same adapter with handle instead of
     * handleMultiple.
     */
    @Override
    public Object deleteAppState(AppStateEntity appStateEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                try {
                    EventNotificationDao.accessAppStateDeleteAdapter(EventNotificationDao.this).handle(appStateEntity);
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Notification counterpart of saveEventInTransaction. Everything the TransactionBlock does
     * with this DAO and the notification runs inside one suspending Room transaction.
     */
    @Override
    public Object saveNotificationInTransaction(EventNotification notification, Continuation continuation) {
        return RoomDatabaseKt.withTransaction(database, new TransactionBlock(4, this, notification), continuation);
    }

    /**
     * Returns entered-fence events with eventTime strictly before the timestamp, each with its
     * locations, crossed fences and app state by triggerId. The loaded notification relations are
     * not part of this result.
     */
    @Override
    public Object getFenceEnteredEventsBefore(Instant timestamp, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM event_fence_entered WHERE eventTime < ?", 1);
        Long millis = instantConverter.toMillis(timestamp);
        if (millis == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, millis);
        }
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                ArrayList result;
                try {
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int correspondingNotificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correspondingNotificationId");
                        int fenceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fenceId");
                        int fenceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fenceName");
                        int eventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventTime");
                        int localEventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localEventTime");
                        int triggerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerId");
                        LongSparseArray locations = new LongSparseArray<>();
                        LongSparseArray crossedFences = new LongSparseArray<>();
                        LongSparseArray appStates = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            // Three child maps are seeded from the same triggerId per row: two
                            // lists with empty-list seeds and one app state with a null seed.
                            long locationKey = cursor.getLong(triggerIdIndex);
                            if (!locations.containsKey(locationKey)) {
                                locations.put(locationKey, new ArrayList<>());
                            }
                            long crossedFenceKey = cursor.getLong(triggerIdIndex);
                            if (!crossedFences.containsKey(crossedFenceKey)) {
                                crossedFences.put(crossedFenceKey, new ArrayList<>());
                            }
                            appStates.put(cursor.getLong(triggerIdIndex), null);
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadLocationsOf(EventNotificationDao.this, locations);
                        EventNotificationDao.loadCrossedFencesOf(EventNotificationDao.this, crossedFences);
                        EventNotificationDao.loadAppStatesOf(EventNotificationDao.this, appStates);
                        result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long correspondingNotificationId = cursor.getLong(correspondingNotificationIdIndex);
                            String fenceIdText = cursor.getString(fenceIdIndex);
                            UUID fenceId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(fenceIdText);
                            String fenceName = cursor.getString(fenceNameIndex);
                            Long eventMillis = cursor.isNull(eventTimeIndex) ? null
                                    : Long.valueOf(cursor.getLong(eventTimeIndex));
                            Instant eventTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(eventMillis);
                            if (eventTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            String localEventTime = cursor.getString(localEventTimeIndex);
                            long triggerId = cursor.getLong(triggerIdIndex);
                            FenceEnteredEntity fenceEntered = new FenceEnteredEntity(correspondingNotificationId,
                                    fenceId, fenceName, eventTime, localEventTime, triggerId);
                            ArrayList fenceLocations = (ArrayList) locations.get(cursor.getLong(triggerIdIndex));
                            ArrayList fenceCrossings = (ArrayList) crossedFences.get(cursor.getLong(triggerIdIndex));
                            AppStateEntity appState = (AppStateEntity) appStates.get(cursor.getLong(triggerIdIndex));
                            // Events whose triggers have no children still get empty lists, and a
                            // null app state.
                            result.add(new FenceEnteredWithRelationships(fenceEntered, fenceLocations, fenceCrossings, appState));
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Finds the notification with this trigger chain and type, with all five relations, or null.
     * The query has no ORDER BY, so if several rows match, which one comes first is up to SQLite.
     */
    @Override
    public Object getNotificationWithDetailsByTriggerChainAndType(UUID triggerChainId, NotificationType notificationType, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity WHERE triggerChainId = ? AND notificationType = ?",
                2);
        statement.bindString(1, uuidConverter.uuidToString(triggerChainId));
        // The enum is bound as text through the same converter the insert and update adapters use,
        // so the WHERE clause compares like with like.
        statement.bindString(2, notificationTypeConverter.fromNotificationType(notificationType));
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public NotificationWithDetails call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                NotificationWithDetails result;
                try {
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                        int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                        int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                        int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                        int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                        int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        LongSparseArray zones = new LongSparseArray<>();
                        LongSparseArray appInfos = new LongSparseArray<>();
                        LongSparseArray deviceInfos = new LongSparseArray<>();
                        LongSparseArray fenceEnteredEvents = new LongSparseArray<>();
                        LongSparseArray fenceExitedEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            zones.put(cursor.getLong(notificationIdIndex), null);
                            appInfos.put(cursor.getLong(notificationIdIndex), null);
                            deviceInfos.put(cursor.getLong(notificationIdIndex), null);
                            long enteredKey = cursor.getLong(notificationIdIndex);
                            if (!fenceEnteredEvents.containsKey(enteredKey)) {
                                fenceEnteredEvents.put(enteredKey, new ArrayList<>());
                            }
                            long exitedKey = cursor.getLong(notificationIdIndex);
                            if (!fenceExitedEvents.containsKey(exitedKey)) {
                                fenceExitedEvents.put(exitedKey, new ArrayList<>());
                            }
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadZonesOf(EventNotificationDao.this, zones);
                        EventNotificationDao.loadAppInfosOf(EventNotificationDao.this, appInfos);
                        EventNotificationDao.loadDeviceInfoOf(EventNotificationDao.this, deviceInfos);
                        EventNotificationDao.loadFenceEnteredEventsOf(EventNotificationDao.this, fenceEnteredEvents);
                        EventNotificationDao.loadFenceExitedEventsOf(EventNotificationDao.this, fenceExitedEvents);
                        if (cursor.moveToFirst()) {
                            String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                            // Read back from the row rather than reusing the arguments, so the
                            // entity holds exactly what is stored.
                            UUID foundTriggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                            String notificationTypeText = cursor.getString(notificationTypeIndex);
                            NotificationType foundNotificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                            String installRefText = cursor.getString(installRefIndex);
                            UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                            String projectIdText = cursor.getString(projectIdIndex);
                            UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                            int retryCount = cursor.getInt(retryCountIndex);
                            Long submissionMillis = cursor.isNull(submissionTimeIndex) ? null
                                    : Long.valueOf(cursor.getLong(submissionTimeIndex));
                            Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                            if (submissionTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            NotificationEntity notification = new NotificationEntity(foundTriggerChainId,
                                    foundNotificationType, installRef, projectId, retryCount, submissionTime);
                            notification.setNotificationId(cursor.getLong(notificationIdIndex));
                            ZoneInfoEntity zone = (ZoneInfoEntity) zones.get(cursor.getLong(notificationIdIndex));
                            AppInfoEntity appInfo = (AppInfoEntity) appInfos.get(cursor.getLong(notificationIdIndex));
                            DeviceInfoEntity deviceInfo = (DeviceInfoEntity) deviceInfos.get(cursor.getLong(notificationIdIndex));
                            ArrayList entered = (ArrayList) fenceEnteredEvents.get(cursor.getLong(notificationIdIndex));
                            ArrayList exited = (ArrayList) fenceExitedEvents.get(cursor.getLong(notificationIdIndex));
                            result = new NotificationWithDetails(notification, zone, appInfo, deviceInfo, entered, exited);
                        } else {
                            result = null;
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Blocking variant: it returns the List directly on the caller's thread, with its own
     * transaction. Each exited event has its locations and app state by triggerId.
     */
    @Override
    public List getFenceExitedEventsBefore(Instant timestamp) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM event_fence_exited WHERE eventTime < ?", 1);
        Long millis = instantConverter.toMillis(timestamp);
        if (millis == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, millis);
        }
        // Refuses to run from inside a suspending Room transaction, where a blocking
        // beginTransaction would not join the ongoing transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(database, statement, true, null);
            try {
                int correspondingNotificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correspondingNotificationId");
                int fenceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fenceId");
                int fenceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fenceName");
                int distanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
                int distanceRequiredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distanceRequired");
                int dwellTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dwellTime");
                int eventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventTime");
                int localEventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localEventTime");
                int triggerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerId");
                LongSparseArray locations = new LongSparseArray<>();
                LongSparseArray appStates = new LongSparseArray<>();
                while (cursor.moveToNext()) {
                    long locationKey = cursor.getLong(triggerIdIndex);
                    if (!locations.containsKey(locationKey)) {
                        locations.put(locationKey, new ArrayList<>());
                    }
                    appStates.put(cursor.getLong(triggerIdIndex), null);
                }
                cursor.moveToPosition(-1);
                // Called directly rather than through the static Of wrappers, since this code runs
                // in the DAO's own instance method.
                loadLocations(locations);
                loadAppStates(appStates);
                ArrayList result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    long correspondingNotificationId = cursor.getLong(correspondingNotificationIdIndex);
                    String fenceIdText = cursor.getString(fenceIdIndex);
                    UUID fenceId = uuidConverter.parseUuid(fenceIdText);
                    String fenceName = cursor.getString(fenceNameIndex);
                    double distance = cursor.getDouble(distanceIndex);
                    double distanceRequired = cursor.getDouble(distanceRequiredIndex);
                    long dwellTime = cursor.getLong(dwellTimeIndex);
                    Long eventMillis = cursor.isNull(eventTimeIndex) ? null
                            : Long.valueOf(cursor.getLong(eventTimeIndex));
                    Instant eventTime = instantConverter.toInstant(eventMillis);
                    if (eventTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                    }
                    String localEventTime = cursor.getString(localEventTimeIndex);
                    long triggerId = cursor.getLong(triggerIdIndex);
                    FenceExitedEntity fenceExited = new FenceExitedEntity(correspondingNotificationId, fenceId,
                            fenceName, distance, distanceRequired, dwellTime, eventTime, localEventTime, triggerId);
                    ArrayList fenceLocations = (ArrayList) locations.get(cursor.getLong(triggerIdIndex));
                    AppStateEntity appState = (AppStateEntity) appStates.get(cursor.getLong(triggerIdIndex));
                    result.add(new FenceExitedWithDetails(fenceExited, fenceLocations, appState));
                }
                // Marked successful before returning. The finally blocks then close the cursor,
                // release the statement and commit, in that order.
                database.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fills one AppStateEntity per correspondingTriggerId, replacing the null seeds. Two app_state
     * rows for one trigger leave the later one in cursor order.
     */
    private void loadAppStates(LongSparseArray<AppStateEntity> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, false, new RelationFetcher(this, 0));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `correspondingTriggerId`,`locationPermission`,`notificationPermission`,`batteryLevel`,`lastRuleUpdate`,`viewState`,`foregroundServiceEnabled`,`appStateId` FROM `app_state` WHERE `correspondingTriggerId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingTriggerId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingTriggerId = 0;
            final int _cursorIndexOfLocationPermission = 1;
            final int _cursorIndexOfNotificationPermission = 2;
            final int _cursorIndexOfBatteryLevel = 3;
            final int _cursorIndexOfLastRuleUpdate = 4;
            final int _cursorIndexOfViewState = 5;
            final int _cursorIndexOfForegroundServiceEnabled = 6;
            final int _cursorIndexOfAppStateId = 7;
            while(_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                if (_map.containsKey(_tmpKey)) {
                    final AppStateEntity _item_1;
                    final long _tmpCorrespondingTriggerId;
                    _tmpCorrespondingTriggerId = _cursor.getLong(_cursorIndexOfCorrespondingTriggerId);
                    final LocationPermission _tmpLocationPermission;
                    final String _tmp;
                    _tmp = _cursor.getString(_cursorIndexOfLocationPermission);
                    _tmpLocationPermission = permissionConverter.toLocationPermission(_tmp);
                    final AuthorizationStatus _tmpNotificationPermission;
                    final String _tmp_1;
                    _tmp_1 = _cursor.getString(_cursorIndexOfNotificationPermission);
                    // The notification permission uses this class's own switch, not a converter.
                    // Any stored value other than AUTHORIZED or DENIED throws
                    // IllegalArgumentException and fails the enclosing read.
                    _tmpNotificationPermission = stringToAuthorizationStatus(_tmp_1);
                    final int _tmpBatteryLevel;
                    _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                    final Instant _tmpLastRuleUpdate;
                    final Long _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfLastRuleUpdate)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 =_cursor.getLong(_cursorIndexOfLastRuleUpdate);
                    }
                    // lastRuleUpdate is optional. Unlike the other timestamps read in this class,
                    // a null result is kept instead of thrown.
                    _tmpLastRuleUpdate = instantConverter.toInstant(_tmp_2);
                    final ViewState _tmpViewState;
                    final String _tmp_3;
                    _tmp_3 = _cursor.getString(_cursorIndexOfViewState);
                    _tmpViewState = viewStateConverter.toViewState(_tmp_3);
                    final boolean _tmpForegroundServiceEnabled;
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfForegroundServiceEnabled);
                    // Stored as an integer, and any non-zero value reads as true. The insert
                    // adapter writes 1 or 0, so true round-trips as 1 → true.
                    _tmpForegroundServiceEnabled = _tmp_4 != 0;
                    _item_1 = new AppStateEntity(_tmpCorrespondingTriggerId,_tmpLocationPermission,_tmpNotificationPermission,_tmpBatteryLevel,_tmpLastRuleUpdate,_tmpViewState,_tmpForegroundServiceEnabled);
                    final long _tmpAppStateId;
                    _tmpAppStateId = _cursor.getLong(_cursorIndexOfAppStateId);
                    // appStateId is set afterwards because the app state deletes match on it.
                    _item_1.setAppStateId(_tmpAppStateId);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Looks up a pending fence by triggerChainId. The argument is bound as given, without the UUID
     * converter the insert uses, so the caller must pass the same text form the converter writes.
     */
    @Override
    public Object getPendingFenceByTriggerChainId(String triggerChainId, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_fence WHERE triggerChainId = ?", 1);
        statement.bindString(1, triggerChainId);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public PendingFenceWithDetails call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                PendingFenceWithDetails result;
                try {
                    result = null;
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                        int spatialObjectIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spatialObject");
                        int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
                        LongSparseArray zones = new LongSparseArray<>();
                        LongSparseArray fenceEnteredEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            zones.put(cursor.getLong(eventIdIndex), null);
                            long enteredKey = cursor.getLong(eventIdIndex);
                            if (!fenceEnteredEvents.containsKey(enteredKey)) {
                                fenceEnteredEvents.put(enteredKey, new ArrayList<>());
                            }
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadZonesOf(EventNotificationDao.this, zones);
                        EventNotificationDao.loadFenceEnteredEventsOf(EventNotificationDao.this, fenceEnteredEvents);
                        // Only the first match becomes the result. An empty cursor leaves the
                        // result null.
                        if (cursor.moveToFirst()) {
                            String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                            UUID foundTriggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                            String spatialObjectText = cursor.getString(spatialObjectIndex);
                            ISpatialObject spatialObject = EventNotificationDao.accessSpatialObjectConverter(EventNotificationDao.this).fromJson(spatialObjectText);
                            if (spatialObject == null) {
                                throw new IllegalStateException("Expected NON-NULL 'au.com.melmeren.model.geo.ISpatialObject', but it was NULL.");
                            }
                            long eventId = cursor.getLong(eventIdIndex);
                            PendingFenceEntity pendingFence = new PendingFenceEntity(foundTriggerChainId, spatialObject, eventId);
                            ZoneInfoEntity zone = (ZoneInfoEntity) zones.get(cursor.getLong(eventIdIndex));
                            ArrayList entered = (ArrayList) fenceEnteredEvents.get(cursor.getLong(eventIdIndex));
                            result = new PendingFenceWithDetails(pendingFence, zone, entered);
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Finds the lifecycle notification with this notificationId, with its app info, device info
     * and lifecycle event, or null.
     */
    @Override
    public Object getLifecycleNotificationByNotificationId(long notificationId, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity WHERE notificationId = ?",
                1);
        statement.bindLong(1, notificationId);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, true, cancellationSignal, new Callable() {
            @Override
            public LifecycleNotificationWithDetails call() {
                EventNotificationDao.accessDatabase(EventNotificationDao.this).beginTransaction();
                LifecycleNotificationWithDetails result;
                try {
                    result = null;
                    Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, true, null);
                    try {
                        int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                        int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                        int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                        int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                        int lifecycleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lifecycleId");
                        int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        LongSparseArray appInfos = new LongSparseArray<>();
                        LongSparseArray deviceInfos = new LongSparseArray<>();
                        LongSparseArray lifecycleEvents = new LongSparseArray<>();
                        while (cursor.moveToNext()) {
                            appInfos.put(cursor.getLong(notificationIdIndex), null);
                            deviceInfos.put(cursor.getLong(notificationIdIndex), null);
                            lifecycleEvents.put(cursor.getLong(notificationIdIndex), null);
                        }
                        cursor.moveToPosition(-1);
                        EventNotificationDao.loadAppInfosOf(EventNotificationDao.this, appInfos);
                        EventNotificationDao.loadDeviceInfoOf(EventNotificationDao.this, deviceInfos);
                        EventNotificationDao.loadLifecycleEventsOf(EventNotificationDao.this, lifecycleEvents);
                        // At most one row can be seeded for this id, so the relation maps hold at
                        // most one key each.
                        if (cursor.moveToFirst()) {
                            String notificationTypeText = cursor.getString(notificationTypeIndex);
                            NotificationType notificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                            String installRefText = cursor.getString(installRefIndex);
                            UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                            String projectIdText = cursor.getString(projectIdIndex);
                            UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                            int retryCount = cursor.getInt(retryCountIndex);
                            Long submissionMillis = !cursor.isNull(submissionTimeIndex)
                                    ? Long.valueOf(cursor.getLong(submissionTimeIndex)) : null;
                            Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                            if (submissionTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                            }
                            String lifecycleIdText = cursor.getString(lifecycleIdIndex);
                            UUID lifecycleId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(lifecycleIdText);
                            LifecycleNotificationEntity notification = new LifecycleNotificationEntity(notificationType, installRef,
                                    projectId, retryCount, submissionTime, lifecycleId);
                            notification.setNotificationId(cursor.getLong(notificationIdIndex));
                            AppInfoEntity appInfo = (AppInfoEntity) appInfos.get(cursor.getLong(notificationIdIndex));
                            DeviceInfoEntity deviceInfo = (DeviceInfoEntity) deviceInfos.get(cursor.getLong(notificationIdIndex));
                            LifecycleEventWithLocation lifecycleEvent = (LifecycleEventWithLocation) lifecycleEvents.get(cursor.getLong(notificationIdIndex));
                            result = new LifecycleNotificationWithDetails(notification, appInfo, deviceInfo, lifecycleEvent);
                        }
                        EventNotificationDao.accessDatabase(EventNotificationDao.this).setTransactionSuccessful();
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    EventNotificationDao.accessDatabase(EventNotificationDao.this).endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Lightweight lookup returning only the NotificationEntity, or null. No relations are loaded.
     */
    @Override
    public Object getNotificationByTriggerChainAndType(UUID triggerChainId, NotificationType notificationType, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity WHERE triggerChainId = ? AND notificationType = ?",
                2);
        statement.bindString(1, uuidConverter.uuidToString(triggerChainId));
        statement.bindString(2, notificationTypeConverter.fromNotificationType(notificationType));
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument runs this on Room's query executor without a transaction. That
        // suffices because only this one statement is read.
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable() {
            @Override
            public NotificationEntity call() {
                NotificationEntity notificationEntity = null;
                // A single read, so no cursor copy is requested. The cursor is used once and
                // closed in the finally below.
                Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, false, null);
                try {
                    int triggerChainIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerChainId");
                    int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                    int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                    int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                    int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                    int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                    int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                    if (cursor.moveToFirst()) {
                        String triggerChainIdText = cursor.getString(triggerChainIdIndex);
                        UUID foundTriggerChainId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(triggerChainIdText);
                        String notificationTypeText = cursor.getString(notificationTypeIndex);
                        NotificationType foundNotificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                        String installRefText = cursor.getString(installRefIndex);
                        UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                        String projectIdText = cursor.getString(projectIdIndex);
                        UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                        int retryCount = cursor.getInt(retryCountIndex);
                        Long submissionMillis = !cursor.isNull(submissionTimeIndex)
                                ? Long.valueOf(cursor.getLong(submissionTimeIndex)) : null;
                        Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                        if (submissionTime == null) {
                            throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                        }
                        notificationEntity = new NotificationEntity(foundTriggerChainId, foundNotificationType, installRef, projectId, retryCount, submissionTime);
                        // Without the id, a later updateNotification or deleteNotification through
                        // this entity would target notificationId 0.
                        notificationEntity.setNotificationId(cursor.getLong(notificationIdIndex));
                    }
                } finally {
                    cursor.close();
                    statement.release();
                }
                return notificationEntity;
            }
        }, continuation);
    }

    /**
     * Lightweight counterpart for lifecycle notifications: the entity with this lifecycleId, or
     * null, with no relations and no transaction.
     */
    @Override
    public Object getLifecycleNotificationByLifecycleId(UUID lifecycleId, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity WHERE lifecycleId = ?",
                1);
        // Bound through the same UUID converter the insert and update adapters use for
        // lifecycleId.
        statement.bindString(1, uuidConverter.uuidToString(lifecycleId));
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable() {
            @Override
            public LifecycleNotificationEntity call() {
                LifecycleNotificationEntity notificationEntity = null;
                Cursor cursor = DBUtil.query(EventNotificationDao.accessDatabase(EventNotificationDao.this), statement, false, null);
                try {
                    int notificationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationType");
                    int installRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installRef");
                    int projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
                    int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
                    int submissionTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "submissionTime");
                    int lifecycleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lifecycleId");
                    int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                    if (cursor.moveToFirst()) {
                        String notificationTypeText = cursor.getString(notificationTypeIndex);
                        NotificationType notificationType = EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).toNotificationType(notificationTypeText);
                        String installRefText = cursor.getString(installRefIndex);
                        UUID installRef = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(installRefText);
                        String projectIdText = cursor.getString(projectIdIndex);
                        UUID projectId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(projectIdText);
                        int retryCount = cursor.getInt(retryCountIndex);
                        Long submissionMillis = !cursor.isNull(submissionTimeIndex)
                                ? Long.valueOf(cursor.getLong(submissionTimeIndex)) : null;
                        Instant submissionTime = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toInstant(submissionMillis);
                        if (submissionTime == null) {
                            throw new IllegalStateException("Expected NON-NULL 'org.threeten.bp.Instant', but it was NULL.");
                        }
                        String lifecycleIdText = cursor.getString(lifecycleIdIndex);
                        UUID foundLifecycleId = EventNotificationDao.accessUuidConverter(EventNotificationDao.this).parseUuid(lifecycleIdText);
                        notificationEntity = new LifecycleNotificationEntity(notificationType, installRef, projectId, retryCount, submissionTime, foundLifecycleId);
                        notificationEntity.setNotificationId(cursor.getLong(notificationIdIndex));
                    }
                } finally {
                    cursor.close();
                    statement.release();
                }
                return notificationEntity;
            }
        }, continuation);
    }

    /**
     * Returns the JDK's shared immutable empty list. Adding to it throws
     * UnsupportedOperationException, so callers must not use it as a list to fill.
     */
    public static List emptyList() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Maps the two supported statuses to their stored names. Any other constant throws
     * IllegalArgumentException, and a null status throws NullPointerException from the enum
     * switch.
     */
    private String authorizationStatusToString(AuthorizationStatus value) {
        switch (value) {
            case AUTHORIZED: {
                return "AUTHORIZED";
            }
            case DENIED: {
                return "DENIED";
            }
            default: {
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
            }
        }
    }

    /**
     * Exact, case-sensitive match. "authorized" in lower case throws IllegalArgumentException, and
     * a NULL column read as a null String makes the switch throw NullPointerException.
     */
    private AuthorizationStatus stringToAuthorizationStatus(String value) {
        switch (value) {
            case "AUTHORIZED": {
                return AuthorizationStatus.AUTHORIZED;
            }
            case "DENIED": {
                return AuthorizationStatus.DENIED;
            }
            default: {
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
            }
        }
    }

    /**
     * Fills one AppInfoEntity per correspondingNotificationId, replacing the null seeds. A later
     * row for the same notification overwrites an earlier one.
     */
    private void loadAppInfos(LongSparseArray<AppInfoEntity> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, false, new RelationFetcher(this, 5));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Nine fixed columns. The optional min and compile SDK versions are at positions 4 and 5,
        // and the constants below rely on this order.
        _stringBuilder.append("SELECT `correspondingNotificationId`,`customerApplicationId`,`appBuildVersion`,`customEventMetaData`,`minSdkVersion`,`compileSdkVersion`,`targetSdkVersion`,`sdkVersion`,`appInfoId` FROM `app_info` WHERE `correspondingNotificationId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfCorrespondingNotificationId = 0;
            final int _cursorIndexOfCustomerApplicationId = 1;
            final int _cursorIndexOfAppBuildVersion = 2;
            final int _cursorIndexOfCustomEventMetaData = 3;
            final int _cursorIndexOfMinSdkVersion = 4;
            final int _cursorIndexOfCompileSdkVersion = 5;
            final int _cursorIndexOfTargetSdkVersion = 6;
            final int _cursorIndexOfSdkVersion = 7;
            final int _cursorIndexOfAppInfoId = 8;
            while(_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                if (_map.containsKey(_tmpKey)) {
                    final AppInfoEntity _item_1;
                    final long _tmpCorrespondingNotificationId;
                    _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
                    final String _tmpCustomerApplicationId;
                    _tmpCustomerApplicationId = _cursor.getString(_cursorIndexOfCustomerApplicationId);
                    final String _tmpAppBuildVersion;
                    _tmpAppBuildVersion = _cursor.getString(_cursorIndexOfAppBuildVersion);
                    final Map _tmpCustomEventMetaData;
                    final String _tmp;
                    _tmp = _cursor.getString(_cursorIndexOfCustomEventMetaData);
                    _tmpCustomEventMetaData = mapConverter.fromJson(_tmp);
                    // customEventMetaData is required. A null map from the JSON converter throws
                    // and aborts the caller's read.
                    if (_tmpCustomEventMetaData == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.lang.String>', but it was NULL.");
                    }
                    final String _tmpMinSdkVersion;
                    // The min and compile SDK versions keep NULL as null. Target and SDK versions
                    // are read without a null check.
                    if (_cursor.isNull(_cursorIndexOfMinSdkVersion)) {
                        _tmpMinSdkVersion = null;
                    } else {
                        _tmpMinSdkVersion = _cursor.getString(_cursorIndexOfMinSdkVersion);
                    }
                    final String _tmpCompileSdkVersion;
                    if (_cursor.isNull(_cursorIndexOfCompileSdkVersion)) {
                        _tmpCompileSdkVersion = null;
                    } else {
                        _tmpCompileSdkVersion = _cursor.getString(_cursorIndexOfCompileSdkVersion);
                    }
                    final String _tmpTargetSdkVersion;
                    _tmpTargetSdkVersion = _cursor.getString(_cursorIndexOfTargetSdkVersion);
                    final String _tmpSdkVersion;
                    _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
                    _item_1 = new AppInfoEntity(_tmpCorrespondingNotificationId,_tmpCustomerApplicationId,_tmpAppBuildVersion,_tmpCustomEventMetaData,_tmpMinSdkVersion,_tmpCompileSdkVersion,_tmpTargetSdkVersion,_tmpSdkVersion);
                    final long _tmpAppInfoId;
                    _tmpAppInfoId = _cursor.getLong(_cursorIndexOfAppInfoId);
                    _item_1.setAppInfoId(_tmpAppInfoId);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Builds every adapter against the given database. Each anonymous class pairs a bindEntity
     * method with SQL whose placeholders must appear in the same order as the bind calls. bind
     * casts the untyped value to the entity type, so passing the wrong entity to an adapter throws
     * ClassCastException.
     */
    public EventNotificationDao(RoomDatabase database) {
        this.database = database;
        // Seven parameters in column order: trigger chain, type, install ref and project id as
        // strings, then retry count, submission time and notificationId.
        notificationInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, NotificationEntity entity) {
                statement.bindString(1, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getTriggerChainId()));
                statement.bindString(2, EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).fromNotificationType(entity.getNotificationType()));
                statement.bindString(3, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getInstallRef()));
                statement.bindString(4, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getProjectId()));
                statement.bindLong(5, entity.getRetryCount());
                Long submissionMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getSubmissionTime());
                // A null conversion binds NULL. Reading such a row later would then throw, because
                // submissionTime is required on every read path.
                if (submissionMillis == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, submissionMillis);
                }
                // notificationId goes last and is wrapped in nullif(?, 0). An entity carrying 0
                // inserts NULL, so the table picks the id, and insertNotification returns the id
                // that was chosen.
                statement.bindLong(7, entity.getNotificationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (NotificationEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `notification_event_entity` (`triggerChainId`,`notificationType`,`installRef`,`projectId`,`retryCount`,`submissionTime`,`notificationId`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Same shape as the notification insert, except lifecycleId replaces triggerChainId and is
        // bound sixth, just before notificationId.
        lifecycleNotificationInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LifecycleNotificationEntity entity) {
                statement.bindString(1, EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).fromNotificationType(entity.getNotificationType()));
                statement.bindString(2, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getInstallRef()));
                statement.bindString(3, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getProjectId()));
                statement.bindLong(4, entity.getRetryCount());
                Long submissionMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getSubmissionTime());
                if (submissionMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, submissionMillis);
                }
                statement.bindString(6, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getLifecycleId()));
                statement.bindLong(7, entity.getNotificationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LifecycleNotificationEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lifecycle_notification_event_entity` (`notificationType`,`installRef`,`projectId`,`retryCount`,`submissionTime`,`lifecycleId`,`notificationId`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Six plain parameters with no nullif. correspondingNotificationId and triggerId are taken
        // from the entity unchanged, so the caller must set both before inserting.
        fenceEnteredInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, FenceEnteredEntity entity) {
                statement.bindLong(1, entity.getCorrespondingNotificationId());
                statement.bindString(2, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getFenceId()));
                statement.bindString(3, entity.getFenceName());
                Long eventMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getEventTime());
                if (eventMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, eventMillis);
                }
                statement.bindString(5, entity.getLocalEventTime());
                statement.bindLong(6, entity.getTriggerId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (FenceEnteredEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `event_fence_entered` (`correspondingNotificationId`,`fenceId`,`fenceName`,`eventTime`,`localEventTime`,`triggerId`) VALUES (?,?,?,?,?,?)";
            }
        };
        // eventType goes first through triggerTypeConverter, matching the select order
        // loadLifecycleEvents expects when reading it back.
        lifecycleEventInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LifecycleEventEntity entity) {
                statement.bindString(1, EventNotificationDao.accessTriggerTypeConverter(EventNotificationDao.this).fromTriggerType(entity.getEventType()));
                statement.bindLong(2, entity.getCorrespondingNotificationId());
                Long eventMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getEventTime());
                if (eventMillis == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, eventMillis);
                }
                statement.bindString(4, entity.getLocalEventTime());
                statement.bindLong(5, entity.getTriggerId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LifecycleEventEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `event_lifecycle` (`eventType`,`correspondingNotificationId`,`eventTime`,`localEventTime`,`triggerId`) VALUES (?,?,?,?,?)";
            }
        };
        // Ten parameters. The optional altitude, vertical accuracy, bearing and speed bind NULL
        // when absent, and locationId 0 becomes NULL through nullif.
        locationInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LocationEntity entity) {
                statement.bindLong(1, entity.getCorrespondingTriggerId());
                statement.bindDouble(2, entity.getLongitude());
                statement.bindDouble(3, entity.getLatitude());
                statement.bindDouble(4, entity.getHorizontalAccuracy());
                Long timeMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getTime());
                if (timeMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, timeMillis);
                }
                if (entity.getAltitude() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getAltitude());
                }
                if (entity.getVerticalAccuracy() == null) {
                    statement.bindNull(7);
                } else {
                    // The Float is widened to double for bindDouble. The readers fetch it with
                    // getFloat, so the stored value narrows back to the same float.
                    statement.bindDouble(7, entity.getVerticalAccuracy().floatValue());
                }
                if (entity.getBearing() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, entity.getBearing().floatValue());
                }
                if (entity.getSpeed() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindDouble(9, entity.getSpeed().floatValue());
                }
                statement.bindLong(10, entity.getLocationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LocationEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `location` (`correspondingTriggerId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed`,`locationId`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Thirteen parameters. crossedFenceId is fifth, between crossTime and the inline location
        // fields, and uses nullif. The LocationDetails fields are flattened into columns 6 to 13.
        crossedFenceInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, CrossedFenceEntity entity) {
                statement.bindLong(1, entity.getCorrespondingTriggerId());
                statement.bindString(2, entity.getFenceId());
                statement.bindString(3, entity.getFenceName());
                Long crossMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getCrossTime());
                if (crossMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, crossMillis);
                }
                statement.bindLong(5, entity.getCrossedFenceId());
                // The location details are read without a null check. The same eight values are
                // regrouped into LocationDetails by loadCrossedFences.
                LocationDetails details = entity.getLocationDetails();
                statement.bindDouble(6, details.getLongitude());
                statement.bindDouble(7, details.getLatitude());
                statement.bindDouble(8, details.getHorizontalAccuracy());
                Long timeMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(details.getTime());
                if (timeMillis == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, timeMillis);
                }
                if (details.getAltitude() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindDouble(10, details.getAltitude());
                }
                if (details.getVerticalAccuracy() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindDouble(11, details.getVerticalAccuracy().floatValue());
                }
                if (details.getBearing() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindDouble(12, details.getBearing().floatValue());
                }
                if (details.getSpeed() == null) {
                    statement.bindNull(13);
                    // Returns early after binding NULL for speed. Speed is the last parameter, so
                    // all thirteen are bound on both paths.
                    return;
                }
                statement.bindDouble(13, details.getSpeed().floatValue());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (CrossedFenceEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `crossed_fence` (`correspondingTriggerId`,`fenceId`,`fenceName`,`crossTime`,`crossedFenceId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        // Nine parameters with no nullif. Distance, required distance and dwell time are bound as
        // numbers, and triggerId comes last.
        fenceExitedInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, FenceExitedEntity entity) {
                statement.bindLong(1, entity.getCorrespondingNotificationId());
                statement.bindString(2, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getFenceId()));
                statement.bindString(3, entity.getFenceName());
                statement.bindDouble(4, entity.getDistance());
                statement.bindDouble(5, entity.getDistanceRequired());
                statement.bindLong(6, entity.getDwellTime());
                Long eventMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getEventTime());
                if (eventMillis == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, eventMillis);
                }
                statement.bindString(8, entity.getLocalEventTime());
                statement.bindLong(9, entity.getTriggerId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (FenceExitedEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `event_fence_exited` (`correspondingNotificationId`,`fenceId`,`fenceName`,`distance`,`distanceRequired`,`dwellTime`,`eventTime`,`localEventTime`,`triggerId`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Three parameters. The spatial object is written as JSON text, and eventId is bound as
        // is.
        pendingFenceInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, PendingFenceEntity entity) {
                statement.bindString(1, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getTriggerChainId()));
                statement.bindString(2, EventNotificationDao.accessSpatialObjectConverter(EventNotificationDao.this).toJson(entity.getSpatialObject()));
                statement.bindLong(3, entity.getEventId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (PendingFenceEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `pending_fence` (`triggerChainId`,`spatialObject`,`eventId`) VALUES (?,?,?)";
            }
        };
        // Nine parameters. customEventMetaData is written as JSON, the two optional SDK versions
        // bind NULL when absent, and appInfoId 0 becomes NULL.
        appInfoInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, AppInfoEntity entity) {
                statement.bindLong(1, entity.getCorrespondingNotificationId());
                statement.bindString(2, entity.getCustomerApplicationId());
                statement.bindString(3, entity.getAppBuildVersion());
                statement.bindString(4, EventNotificationDao.accessMapConverter(EventNotificationDao.this).toJson(entity.getCustomEventMetaData()));
                if (entity.getMinSdkVersion() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMinSdkVersion());
                }
                if (entity.getCompileSdkVersion() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getCompileSdkVersion());
                }
                statement.bindString(7, entity.getTargetSdkVersion());
                statement.bindString(8, entity.getSdkVersion());
                statement.bindLong(9, entity.getAppInfoId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (AppInfoEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `app_info` (`correspondingNotificationId`,`customerApplicationId`,`appBuildVersion`,`customEventMetaData`,`minSdkVersion`,`compileSdkVersion`,`targetSdkVersion`,`sdkVersion`,`appInfoId`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Eight parameters. The location permission goes through its converter, the notification
        // permission through this class's switch, and the boolean is stored as an integer.
        appStateInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, AppStateEntity entity) {
                statement.bindLong(1, entity.getCorrespondingTriggerId());
                statement.bindString(2, EventNotificationDao.accessPermissionConverter(EventNotificationDao.this).fromLocationPermission(entity.getLocationPermission()));
                // Goes through the static wrapper to the private switch. A status other than
                // AUTHORIZED or DENIED makes the insert throw before the statement runs, and
                // insertAppState's transaction then ends without commit.
                statement.bindString(3, EventNotificationDao.authorizationStatusToStringOf(EventNotificationDao.this, entity.getNotificationPermission()));
                statement.bindLong(4, entity.getBatteryLevel());
                // lastRuleUpdate may be null here, and loadAppStates accepts a null value on read,
                // so an absent rule update round-trips as null.
                Long ruleUpdateMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getLastRuleUpdate());
                if (ruleUpdateMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, ruleUpdateMillis);
                }
                statement.bindString(6, EventNotificationDao.accessViewStateConverter(EventNotificationDao.this).fromViewState(entity.getViewState()));
                // Stored as 1 or 0, which loadAppStates reads back as true for any non-zero value.
                statement.bindLong(7, (long) (entity.getForegroundServiceEnabled() ? 1 : 0));
                statement.bindLong(8, entity.getAppStateId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (AppStateEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `app_state` (`correspondingTriggerId`,`locationPermission`,`notificationPermission`,`batteryLevel`,`lastRuleUpdate`,`viewState`,`foregroundServiceEnabled`,`appStateId`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Five parameters. deviceInfoId is last and goes through nullif.
        deviceInfoInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
                statement.bindLong(1, entity.getCorrespondingNotificationId());
                statement.bindString(2, entity.getOs());
                statement.bindString(3, entity.getOsVersion());
                statement.bindString(4, entity.getDeviceType());
                statement.bindLong(5, entity.getDeviceInfoId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (DeviceInfoEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `device_info` (`correspondingNotificationId`,`os`,`osVersion`,`deviceType`,`deviceInfoId`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        // Five parameters. The zone's UUID is written as text and its customData as JSON, and
        // zoneId 0 becomes NULL.
        zoneInsertAdapter = new EntityInsertionAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, ZoneInfoEntity entity) {
                statement.bindLong(1, entity.getCorrespondingNotificationId());
                statement.bindString(2, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getId()));
                statement.bindString(3, entity.getName());
                statement.bindString(4, EventNotificationDao.accessMapConverter(EventNotificationDao.this).toJson(entity.getCustomData()));
                statement.bindLong(5, entity.getZoneId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (ZoneInfoEntity) value);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `zone_info` (`correspondingNotificationId`,`id`,`name`,`customData`,`zoneId`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        // Deletes by eventId alone. Two PendingFenceEntity values with equal eventId delete the
        // same row.
        pendingFenceDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, PendingFenceEntity entity) {
                statement.bindLong(1, entity.getEventId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (PendingFenceEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `pending_fence` WHERE `eventId` = ?";
            }
        };
        // Deletes by notificationId only, the same key the lifecycle update adapter uses in its
        // WHERE clause.
        lifecycleNotificationDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LifecycleNotificationEntity entity) {
                statement.bindLong(1, entity.getNotificationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LifecycleNotificationEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `lifecycle_notification_event_entity` WHERE `notificationId` = ?";
            }
        };
        // Deletes one notification_event_entity row by notificationId. Rows elsewhere keyed by
        // that id as correspondingNotificationId are not touched by this statement.
        notificationDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, NotificationEntity entity) {
                statement.bindLong(1, entity.getNotificationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (NotificationEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `notification_event_entity` WHERE `notificationId` = ?";
            }
        };
        // Deletes by zoneId, the id the insert adapter lets the table assign when the entity holds
        // 0.
        zoneDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, ZoneInfoEntity entity) {
                statement.bindLong(1, entity.getZoneId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (ZoneInfoEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `zone_info` WHERE `zoneId` = ?";
            }
        };
        appInfoDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, AppInfoEntity entity) {
                statement.bindLong(1, entity.getAppInfoId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (AppInfoEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `app_info` WHERE `appInfoId` = ?";
            }
        };
        deviceInfoDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
                statement.bindLong(1, entity.getDeviceInfoId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (DeviceInfoEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `device_info` WHERE `deviceInfoId` = ?";
            }
        };
        // Keyed by triggerId. Every entered-fence row with that trigger is removed, which for
        // callers of deleteFenceEnteredEvents can be more rows than entities passed.
        fenceEnteredDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, FenceEnteredEntity entity) {
                statement.bindLong(1, entity.getTriggerId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (FenceEnteredEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `event_fence_entered` WHERE `triggerId` = ?";
            }
        };
        // Keyed by triggerId, like the entered-event delete. The locations and app states under
        // that trigger are left for their own delete methods.
        fenceExitedDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, FenceExitedEntity entity) {
                statement.bindLong(1, entity.getTriggerId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (FenceExitedEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `event_fence_exited` WHERE `triggerId` = ?";
            }
        };
        // Removes lifecycle events by triggerId. The app state stored under the same trigger is
        // not removed here.
        lifecycleEventDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LifecycleEventEntity entity) {
                statement.bindLong(1, entity.getTriggerId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LifecycleEventEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `event_lifecycle` WHERE `triggerId` = ?";
            }
        };
        // Deletes by locationId, which insertLocation does not return. The entity must come from a
        // read that set it.
        locationDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LocationEntity entity) {
                statement.bindLong(1, entity.getLocationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LocationEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `location` WHERE `locationId` = ?";
            }
        };
        // Deletes by crossedFenceId, which loadCrossedFences copies into each entity it reads.
        crossedFenceDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, CrossedFenceEntity entity) {
                statement.bindLong(1, entity.getCrossedFenceId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (CrossedFenceEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `crossed_fence` WHERE `crossedFenceId` = ?";
            }
        };
        // Deletes by appStateId, the id copied into each entity by loadAppStates.
        appStateDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, AppStateEntity entity) {
                statement.bindLong(1, entity.getAppStateId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (AppStateEntity) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `app_state` WHERE `appStateId` = ?";
            }
        };
        // Eight parameters for seven SET columns plus the WHERE key. The same notificationId is
        // bound at 7 and 8, so the row keeps its id and is found by it.
        notificationUpdateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, NotificationEntity entity) {
                statement.bindString(1, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getTriggerChainId()));
                statement.bindString(2, EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).fromNotificationType(entity.getNotificationType()));
                statement.bindString(3, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getInstallRef()));
                statement.bindString(4, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getProjectId()));
                statement.bindLong(5, entity.getRetryCount());
                Long submissionMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getSubmissionTime());
                if (submissionMillis == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, submissionMillis);
                }
                statement.bindLong(7, entity.getNotificationId());
                // The WHERE key. If no row has this id the update affects nothing and raises no
                // error.
                statement.bindLong(8, entity.getNotificationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (NotificationEntity) value);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `notification_event_entity` SET `triggerChainId` = ?,`notificationType` = ?,`installRef` = ?,`projectId` = ?,`retryCount` = ?,`submissionTime` = ?,`notificationId` = ? WHERE `notificationId` = ?";
            }
        };
        // Same pattern for lifecycle notifications: six data columns, then notificationId bound
        // twice, as the SET value and as the WHERE key.
        lifecycleNotificationUpdateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, LifecycleNotificationEntity entity) {
                statement.bindString(1, EventNotificationDao.accessNotificationTypeConverter(EventNotificationDao.this).fromNotificationType(entity.getNotificationType()));
                statement.bindString(2, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getInstallRef()));
                statement.bindString(3, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getProjectId()));
                statement.bindLong(4, entity.getRetryCount());
                Long submissionMillis = EventNotificationDao.accessInstantConverter(EventNotificationDao.this).toMillis(entity.getSubmissionTime());
                if (submissionMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, submissionMillis);
                }
                statement.bindString(6, EventNotificationDao.accessUuidConverter(EventNotificationDao.this).uuidToString(entity.getLifecycleId()));
                statement.bindLong(7, entity.getNotificationId());
                statement.bindLong(8, entity.getNotificationId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (LifecycleNotificationEntity) value);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `lifecycle_notification_event_entity` SET `notificationType` = ?,`installRef` = ?,`projectId` = ?,`retryCount` = ?,`submissionTime` = ?,`lifecycleId` = ?,`notificationId` = ? WHERE `notificationId` = ?";
            }
        };
    }

    /**
     * Static accessors through which the anonymous callables and adapters read this DAO's private
     * fields. Each returns the field as is, with no copy.
     */
    public static EntityDeletionOrUpdateAdapter accessLifecycleNotificationUpdateAdapter(EventNotificationDao dao) {
        return dao.lifecycleNotificationUpdateAdapter;
    }

    public static RoomDatabase accessDatabase(EventNotificationDao dao) {
        return dao.database;
    }

    public static EntityInsertionAdapter accessNotificationInsertAdapter(EventNotificationDao dao) {
        return dao.notificationInsertAdapter;
    }

    public static UuidConverter accessUuidConverter(EventNotificationDao dao) {
        return dao.uuidConverter;
    }

    public static NotificationTypeConverter accessNotificationTypeConverter(EventNotificationDao dao) {
        return dao.notificationTypeConverter;
    }

    public static InstantConverter accessInstantConverter(EventNotificationDao dao) {
        return dao.instantConverter;
    }

    public static EntityInsertionAdapter accessLifecycleNotificationInsertAdapter(EventNotificationDao dao) {
        return dao.lifecycleNotificationInsertAdapter;
    }

    public static EntityInsertionAdapter accessFenceEnteredInsertAdapter(EventNotificationDao dao) {
        return dao.fenceEnteredInsertAdapter;
    }

    public static EntityInsertionAdapter accessLifecycleEventInsertAdapter(EventNotificationDao dao) {
        return dao.lifecycleEventInsertAdapter;
    }

    public static TriggerTypeConverter accessTriggerTypeConverter(EventNotificationDao dao) {
        return dao.triggerTypeConverter;
    }

    public static EntityInsertionAdapter accessLocationInsertAdapter(EventNotificationDao dao) {
        return dao.locationInsertAdapter;
    }

    public static EntityInsertionAdapter accessCrossedFenceInsertAdapter(EventNotificationDao dao) {
        return dao.crossedFenceInsertAdapter;
    }

    public static EntityInsertionAdapter accessFenceExitedInsertAdapter(EventNotificationDao dao) {
        return dao.fenceExitedInsertAdapter;
    }

    public static EntityInsertionAdapter accessPendingFenceInsertAdapter(EventNotificationDao dao) {
        return dao.pendingFenceInsertAdapter;
    }

    public static SpatialObjectJsonAdapter accessSpatialObjectConverter(EventNotificationDao dao) {
        return dao.spatialObjectConverter;
    }

    public static EntityInsertionAdapter accessAppInfoInsertAdapter(EventNotificationDao dao) {
        return dao.appInfoInsertAdapter;
    }

    public static MetaDataJsonAdapter accessMapConverter(EventNotificationDao dao) {
        return dao.mapConverter;
    }

    public static PermissionConverter accessPermissionConverter(EventNotificationDao dao) {
        return dao.permissionConverter;
    }

    public static ViewStateConverter accessViewStateConverter(EventNotificationDao dao) {
        return dao.viewStateConverter;
    }

    public static EntityInsertionAdapter accessDeviceInfoInsertAdapter(EventNotificationDao dao) {
        return dao.deviceInfoInsertAdapter;
    }

    public static EntityInsertionAdapter accessZoneInsertAdapter(EventNotificationDao dao) {
        return dao.zoneInsertAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessPendingFenceDeleteAdapter(EventNotificationDao dao) {
        return dao.pendingFenceDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessLifecycleNotificationDeleteAdapter(EventNotificationDao dao) {
        return dao.lifecycleNotificationDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessNotificationDeleteAdapter(EventNotificationDao dao) {
        return dao.notificationDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessZoneDeleteAdapter(EventNotificationDao dao) {
        return dao.zoneDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessAppInfoDeleteAdapter(EventNotificationDao dao) {
        return dao.appInfoDeleteAdapter;
    }

    /**
     * Static route to the private status-to-string switch, used by the app state insert adapter.
     * It throws for statuses the switch does not handle.
     */
    public static String authorizationStatusToStringOf(EventNotificationDao dao, AuthorizationStatus status) {
        return dao.authorizationStatusToString(status);
    }

    /**
     * Static wrappers over the private loaders. The suspending readers call these from their
     * callables. Each one fills the passed map in place, and expects it seeded with null or
     * empty-list values as the matching loader requires.
     */
    public static void loadAppInfosOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadAppInfos(array);
    }

    public static void loadAppStatesOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadAppStates(array);
    }

    public static void loadCrossedFencesOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadCrossedFences(array);
    }

    public static void loadDeviceInfoOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadDeviceInfo(array);
    }

    public static void loadFenceEnteredEventsOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadFenceEnteredEvents(array);
    }

    public static void loadFenceExitedEventsOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadFenceExitedEvents(array);
    }

    public static void loadLifecycleEventsOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadLifecycleEvents(array);
    }

    public static void loadLocationsOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadLocations(array);
    }

    public static void loadZonesOf(EventNotificationDao dao, LongSparseArray array) {
        dao.loadZones(array);
    }

    public static EntityDeletionOrUpdateAdapter accessDeviceInfoDeleteAdapter(EventNotificationDao dao) {
        return dao.deviceInfoDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessFenceEnteredDeleteAdapter(EventNotificationDao dao) {
        return dao.fenceEnteredDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessFenceExitedDeleteAdapter(EventNotificationDao dao) {
        return dao.fenceExitedDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessLifecycleEventDeleteAdapter(EventNotificationDao dao) {
        return dao.lifecycleEventDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessLocationDeleteAdapter(EventNotificationDao dao) {
        return dao.locationDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessCrossedFenceDeleteAdapter(EventNotificationDao dao) {
        return dao.crossedFenceDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessAppStateDeleteAdapter(EventNotificationDao dao) {
        return dao.appStateDeleteAdapter;
    }

    public static EntityDeletionOrUpdateAdapter accessNotificationUpdateAdapter(EventNotificationDao dao) {
        return dao.notificationUpdateAdapter;
    }

    /**
     * The only direct super call for event saving. The static and private bridges above all end
     * here, so NotificationDao's implementation runs without going through this class's override.
     */
    private Object superSaveEventInTransaction(PendingEvent event, Continuation continuation) {
        return super.saveEventInTransaction(event, continuation);
    }

    /**
     * Direct super call for notification saving, reached through
     * invokeSuperSaveNotificationInTransaction. It bypasses the override, which wraps work in a
     * TransactionBlock.
     */
    private Object superSaveNotificationInTransaction(EventNotification notification, Continuation continuation) {
        return super.saveNotificationInTransaction(notification, continuation);
    }
}
