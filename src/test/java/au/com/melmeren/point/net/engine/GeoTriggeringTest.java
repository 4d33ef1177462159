/*
 * Drives geo-triggering end to end on Robolectric. The app grants permissions, initialises the SDK
 * against a StubBackend and starts or stops GeoTriggeringService, while the test feeds GPS
 * positions through the shadow LocationManager. The server's side is read back from the requests
 * the backend recorded. The app's side comes from the zoneEntry and zoneExit extras that
 * appReceiver collects from local broadcasts. Because the SDK works on background threads and on
 * the main looper, checks go through waitFor or settle, which keep idling the main looper and
 * sleeping. FreshProcess.start runs in both setUp and tearDown, so no singleton, receiver or
 * session flag carries over between tests.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.application.model.filter.CriterionKeys;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.data.RainbowNotificationsDb;
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent;
import au.com.melmeren.ruleEngine.model.filter.Filter;
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter;
import au.com.melmeren.ruleEngine.model.rule.Rule;
import au.com.melmeren.schedule.model.range.CalendarDateRange;
import au.com.melmeren.schedule.model.range.TimeOfDayRange;
import au.com.melmeren.schedule.model.value.CalendarDate;
import au.com.melmeren.schedule.model.value.TimeOfDay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.Received;
import stubs.backend.StubBackend;

/**
 * Geo-triggering from the app's start and stop, through the engines, to the fence entry and exit
 * notifications on the stub backend and the broadcasts at the app's receiver. The fused provider
 * is the stubs/location stand-in, fed by Robolectric's simulated LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoTriggeringTest {
    /**
     * The ids that the posted notifications and the broadcast events are expected to name.
     */
    private static final String FED_SQUARE_ZONE = "a1000000-0000-4000-8000-000000000001";
    private static final String FED_SQUARE_FENCE = "f1000000-0000-4000-8000-000000000001";
    private static final String MELBOURNE_CENTRAL_FENCE = "f1000000-0000-4000-8000-000000000002";
    private static final String MARKET_FENCE = "f1000000-0000-4000-8000-000000000003";

    private Application app;
    private StubBackend backend;
    private LocationManager locationManager;
    /**
     * Filled only by appReceiver, in the order the broadcasts arrive.
     */
    private final List<GeoTriggerEvent> zoneEntries = new ArrayList<>();
    private final List<GeoTriggerEvent> zoneExits = new ArrayList<>();
    /**
     * Timestamp of the last simulated position; each new position adds 2 s, so the times strictly
     * increase.
     */
    private long fixTime;

    private final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One intent can carry both extras, so each is checked on its own.
            if (intent.hasExtra("zoneEntry")) zoneEntries.add(intent.getParcelableExtra("zoneEntry"));
            if (intent.hasExtra("zoneExit")) zoneExits.add(intent.getParcelableExtra("zoneExit"));
        }
    };

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = ApplicationProvider.getApplicationContext();
        // Deletes any stored remote config file, so the SDK cannot start from an earlier test's
        // configuration.
        new File(app.getExternalFilesDir(null), "RemoteConfig").delete();
        // SynchronousExecutor makes WorkManager run enqueued work at once on the enqueuing thread
        // instead of on a pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Port 0 lets the backend take any free port.
        backend = StubBackend.start(0);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        LocalBroadcastManager.getInstance(app).registerReceiver(appReceiver,
                new IntentFilter("io.bluedot.point.GEOTRIGGER"));
        // Starts from the wall clock, so the positions carry recent times.
        fixTime = System.currentTimeMillis();
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(appReceiver);
        backend.close();
        // Clears the singletons again, so nothing this test started remains for the next test.
        FreshProcess.start();
    }

    @Test
    public void foregroundGeoTriggeringReportsOneEntryPerFenceOnItsTrack() {
        ServiceController<BlueDotPointService> service = startInForeground();

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        waitFor(() -> !lifecycleEvents("geoTriggerStart").isEmpty());
        waitFor(() -> !rulesRequests().isEmpty());
        JsonObject position = rulesRequests().get(0).getAsJsonObject("currentDevicePosition");
        // A tolerance of 0.001 degrees of latitude is about 110 m.
        assertEquals(-37.8220, position.get("latitude").getAsDouble(), 0.001);
        assertEquals(144.9691, position.get("longitude").getAsDouble(), 0.001);
        waitFor(() -> !ServiceManagerWorker.getInstance(app).getZones().isEmpty());

        walk(-37.8220, 144.9691, -37.8180, 144.9691, 12);   // into the Federation Square circle
        // Both counts must reach one before walking on, so the second entry cannot be taken for
        // the first.
        waitFor(() -> entries().size() == 1 && zoneEntries.size() == 1);
        walk(-37.8180, 144.9691, -37.8102, 144.9628, 40);   // on into the Melbourne Central polygon
        waitFor(() -> entries().size() >= 2 && zoneEntries.size() >= 2);
        // settle lets late posts and broadcasts arrive, so the exact counts below would catch a
        // duplicate entry.
        settle();

        assertEquals(List.of(FED_SQUARE_FENCE, MELBOURNE_CENTRAL_FENCE), enteredFenceIds());
        JsonObject zone = entries().get(0).getAsJsonObject("zoneInfo");
        assertEquals(FED_SQUARE_ZONE, zone.get("id").getAsString());
        assertEquals("Federation Square", zone.get("name").getAsString());
        assertEquals("fed-square", zone.getAsJsonObject("customData").get("store").getAsString());
        assertEquals(2, zoneEntries.size());
        assertEquals(FED_SQUARE_FENCE, zoneEntries.get(0).entryEvent().getFenceId().toString());
        assertEquals(MELBOURNE_CENTRAL_FENCE, zoneEntries.get(1).entryEvent().getFenceId().toString());
    }

    @Test
    public void leavingACheckOutZoneReportsTheExit() {
        startInForeground();
        // About 270 m north-west of the market's rim, over 200 m from every fence, the engine
        // drops to low power; the fixes on the way in keep it there.
        firstRulesLoadedAt(-37.8050, 144.9545);

        walk(-37.8050, 144.9545, -37.8076, 144.9568, 16);   // into the market's circle
        waitFor(() -> enteredFenceIds().contains(MARKET_FENCE));
        settle();
        assertFalse(LocationEngine.getInstance(app).hasAccuracyLevel(AccuracyLevel.HIGH));
        walk(-37.8076, 144.9568, -37.8050, 144.9545, 16);   // and back out
        waitFor(() -> !exits().isEmpty() && !zoneExits.isEmpty());

        JsonObject exit = exits().get(0);
        JsonArray events = exit.getAsJsonArray("triggerEvents");
        // The fenceExited event is picked out of triggerEvents by type, taking the last if several
        // match.
        assertEquals(MARKET_FENCE, lastEvent(events, "fenceExited").get("fenceId").getAsString());
        assertEquals(MARKET_FENCE, zoneExits.get(0).exitEvent().getFenceId().toString());
    }

    @Test
    public void aZoneThatTheAppDisabledGivesNoEntry() {
        startInForeground();
        firstRulesLoadedAt(-37.8220, 144.9691);
        ServiceManager.getInstance(app).setZoneDisableByApplication(FED_SQUARE_ZONE, true);

        walk(-37.8220, 144.9691, -37.8180, 144.9691, 12);
        walk(-37.8180, 144.9691, -37.8102, 144.9628, 40);
        waitFor(() -> enteredFenceIds().contains(MELBOURNE_CENTRAL_FENCE));
        settle();

        assertTrue(ServiceManager.getInstance(app).isZoneDisabledByApplication(FED_SQUARE_ZONE));
        assertEquals(List.of(MELBOURNE_CENTRAL_FENCE), enteredFenceIds());
        // A single broadcast shows the disabled zone gave no broadcast either.
        assertEquals(1, zoneEntries.size());
    }

    @Test
    public void startingWithoutLocationPermissionFails() {
        initializeSdk();
        // Left null, so a callback that never runs also fails the instanceof check.
        AtomicReference<Object> result = new AtomicReference<>();

        GeoTriggeringService.builder().notification(notification())
                .start(app, result::set);

        assertTrue(result.get() instanceof LocationPermissionNotGrantedError);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(GeoTriggeringService.isRunning(app));
    }

    @Test
    public void stoppingSendsTheStopEventAndEndsTheService() {
        ServiceController<BlueDotPointService> service = startInForeground();
        waitFor(() -> !ServiceManagerWorker.getInstance(app).getZones().isEmpty());
        // Starts with a non-null marker, so waiting for null shows that the callback really ran
        // with no error.
        AtomicReference<Object> result = new AtomicReference<>("not answered");

        GeoTriggeringService.stop(app, result::set);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP", stop.getAction());
        // Flags 0 and start id 2, the second command after the one that startInForeground
        // delivered.
        service.withIntent(stop).startCommand(0, 2);
        waitFor(() -> result.get() == null);

        waitFor(() -> !lifecycleEvents("geoTriggerStop").isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(GeoTriggeringService.isRunning(app));
    }

    @Test
    public void withoutANotificationThePeriodicWorkerGivesTheSameEntries() {
        grantLocation();
        initializeSdk();
        AtomicReference<Object> result = new AtomicReference<>("not answered");
        fix(-37.8220, 144.9691);

        GeoTriggeringService.builder().start(app, result::set);
        assertNull(result.get());
        assertNull(shadowOf(app).getNextStartedService());
        waitFor(() -> ServiceSession.running && !ServiceManagerWorker.getInstance(app).getZones().isEmpty());
        // In the background, fixes come through the PendingIntent to the PROCESS_UPDATES receiver.
        LocationEngine.getInstance(app).onForegroundStateChanged(false);

        walk(-37.8220, 144.9691, -37.8180, 144.9691, 12);
        waitFor(() -> entries().size() == 1 && zoneEntries.size() == 1);
        walk(-37.8180, 144.9691, -37.8102, 144.9628, 40);
        waitFor(() -> entries().size() >= 2 && zoneEntries.size() >= 2);
        settle();

        assertEquals(List.of(FED_SQUARE_FENCE, MELBOURNE_CENTRAL_FENCE), enteredFenceIds());
        assertTrue(GeoTriggeringService.isRunning(app));
    }

    @Test
    public void afterARebootTheBootReceiverResumesGeoTriggering() throws Exception {
        grantLocation();
        initializeSdk();
        fix(-37.8220, 144.9691);
        GeoTriggeringService.builder().start(app, error -> { });
        waitFor(() -> ServiceSession.running && !ServiceManagerWorker.getInstance(app).getZones().isEmpty());
        // Counting the rules requests before the reboot lets the wait below require one made
        // afterwards.
        int rulesRequestsBefore = rulesRequests().size();

        FreshProcess.start();   // the process ends with the reboot
        // FreshProcess.start has set ServiceSession.running to false, so the first wait below
        // passes only once the session has started again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        waitFor(() -> ServiceSession.running && rulesRequests().size() > rulesRequestsBefore);
        waitFor(() -> !ServiceManagerWorker.getInstance(app).getZones().isEmpty());
    }

    /**
     * Once rules whose date range begins later are loaded, the tracker must report its timestamp
     * expired now but not one second on. It must report it expired again at the first second of
     * the range's first day.
     */
    @Test
    public void theFencesReloadWhenADateRangeThatStartsLaterBegins() {
        // A rule open from 08:00 to 18:00 each day, on the two days from three days on.
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.DATE, 3);
        // Calendar.MONTH counts from 0, so 1 is added for CalendarDate.
        CalendarDateRange days = new CalendarDateRange(new CalendarDate(firstDay.get(Calendar.DATE),
                firstDay.get(Calendar.MONTH) + 1, firstDay.get(Calendar.YEAR)), 2);
        List<Filter> filters = new ArrayList<>();
        // The range is a start and a length: 36000 s is 10 h, so 08:00 plus 10 h ends at 18:00.
        filters.add(new TimeOfDayRangeFilter(new TimeOfDayRange(new TimeOfDay(8, 0, 0), 36000.0),
                Filter.FilterType.TIME_OF_DAY_RANGE.getJsonName(), CriterionKeys.Time.toString()));
        filters.add(new CalendarDateRangeFilter(days, Filter.FilterType.CALENDER_DATE_RANGE.getJsonName(),
                CriterionKeys.Time.toString()));
        GeoRuleEngine.getInstance(app).updateRules(Collections.singleton(new Rule("Later", new ArrayList<>(),
                new CompositeFilter(CompositeFilter.Operator.AND, "", "", filters), null)));

        FencesSetChangeTracker tracker = FencesSetChangeTracker.getInstance(app);
        long now = System.currentTimeMillis();
        assertTrue(tracker.isFencesSetChangeTimestampExpired(now));
        assertFalse(tracker.isFencesSetChangeTimestampExpired(now + 1000));
        // The date was already moved three days on, so this sets 00:00:01 on the range's first
        // day.
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 1);
        assertTrue(tracker.isFencesSetChangeTimestampExpired(firstDay.getTimeInMillis()));
    }

    // ---- the app's side ----

    private ServiceController<BlueDotPointService> startInForeground() {
        // Grants permissions, initialises the SDK and sends the starting position before start.
        // Robolectric only records the start intent, so the service is then built from that intent
        // and given its first start command by hand.
        grantLocation();
        initializeSdk();
        fix(-37.8220, 144.9691);
        // A non-null marker, so the null check below shows the callback ran with no error.
        AtomicReference<Object> result = new AtomicReference<>("not answered");

        GeoTriggeringService.builder().notification(notification()).notificationId(7).start(app, result::set);

        assertNull(result.get());
        Intent started = shadowOf(app).getNextStartedService();
        // The recorded intent must target BlueDotPointService.
        assertEquals(BlueDotPointService.class.getName(), started.getComponent().getClassName());
        ServiceController<BlueDotPointService> service =
                Robolectric.buildService(BlueDotPointService.class, started).create().startCommand(0, 1);
        assertTrue(GeoTriggeringService.isRunning(app));
        return service;
    }

    private void firstRulesLoadedAt(double lat, double lon) {
        // Waits for the zones of the first rules before sending the given position, so the test's
        // track begins there with rules in place.
        waitFor(() -> !ServiceManagerWorker.getInstance(app).getZones().isEmpty());
        fix(lat, lon);
        idle();
    }

    private void initializeSdk() {
        AtomicReference<Object> done = new AtomicReference<>();
        // The callback turns success into "ok" and a failure into its reason, so a failed
        // initialisation shows its reason in the assertion below.
        ServiceManager.getInstance(app).initialize(StubBackend.TEST_PROJECT, backend.globalConfigUrl(),
                error -> done.set(error == null ? "ok" : error.getReason()));
        waitFor(() -> done.get() != null);
        assertEquals("ok", done.get());
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private Notification notification() {
        return new Notification.Builder(app, "geo").setContentTitle("Geo-triggering").build();
    }

    // ---- the device's track ----

    private void fix(double lat, double lon) {
        fixTime += 2_000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Runs the main looper, so the SDK's handling of the position is done before the next one
        // is sent.
        idle();
    }

    private void walk(double fromLat, double fromLon, double toLat, double toLon, int steps) {
        // Starting at i = 1 means the start point is not sent again and the last position lands on
        // the target. For example, from -37.8220 to -37.8180 in 12 steps moves the latitude by
        // about 0.00033 degrees, roughly 37 m, per step.
        for (int i = 1; i <= steps; i++) {
            fix(fromLat + (toLat - fromLat) * i / steps, fromLon + (toLon - fromLon) * i / steps);
        }
    }

    // ---- the server's side ----

    private List<JsonObject> posted(String path) {
        // Collects the POST bodies at exactly the given path, parsed as JSON objects, in the order
        // received.
        List<JsonObject> out = new ArrayList<>();
        for (Received r : backend.received()) {
            if (r.method().equals("POST") && r.path().equals(path)) {
                out.add(JsonParser.parseString(r.body()).getAsJsonObject());
            }
        }
        return out;
    }

    private List<JsonObject> rulesRequests() {
        List<JsonObject> out = new ArrayList<>();
        // Reads every request at /point, whatever its method, and keeps those whose requestType is
        // "rules".
        for (Received r : backend.received("/point")) {
            JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
            if ("rules".equals(body.get("requestType").getAsString())) out.add(body);
        }
        return out;
    }

    private List<JsonObject> notifications(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : posted("/")) {
            if (type.equals(n.get("notificationType").getAsString())) out.add(n);
        }
        return out;
    }

    private List<JsonObject> entries() {
        return notifications("entry");
    }

    private List<JsonObject> exits() {
        return notifications("exit");
    }

    /**
     * Adds a notification once per matching event, so one with two matching events appears twice.
     */
    private List<JsonObject> lifecycleEvents(String eventType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notifications("lifecycle")) {
            for (JsonElement e : n.getAsJsonArray("triggerEvents")) {
                if (eventType.equals(e.getAsJsonObject().get("eventType").getAsString())) out.add(n);
            }
        }
        return out;
    }

    /**
     * Takes the last fenceEntered event of each entry notification, so the list follows posting
     * order.
     */
    private List<String> enteredFenceIds() {
        List<String> out = new ArrayList<>();
        for (JsonObject n : entries()) {
            out.add(lastEvent(n.getAsJsonArray("triggerEvents"), "fenceEntered").get("fenceId").getAsString());
        }
        return out;
    }

    private static JsonObject lastEvent(JsonArray events, String eventType) {
        JsonObject found = null;
        for (JsonElement e : events) {
            if (eventType.equals(e.getAsJsonObject().get("eventType").getAsString())) found = e.getAsJsonObject();
        }
        // Fails with the event type as its message when no event matches.
        assertNotNull(eventType, found);
        return found;
    }

    // ---- waiting and isolation ----

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background work of the last fixes (posts, broadcasts) finish. */
    private static void settle() {
        // Ten rounds of idling with 50 ms pauses, about half a second, give background threads
        // time to hand their work back to the main looper.
        for (int i = 0; i < 10; i++) {
            idle();
            sleep(50);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Each round idles and sleeps 20 ms, failing after 20 s. The idle after the loop runs
        // whatever the last round queued once the condition held.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            sleep(20);
        }
        idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }
}
