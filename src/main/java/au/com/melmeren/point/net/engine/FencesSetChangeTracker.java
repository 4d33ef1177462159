/*
 * Works out the next moment at which the set of active fences may change, so callers can cheaply
 * ask whether fences need reloading. That moment is the earliest future time among each rule
 * filter's time-of-day boundaries and date-range bounds and each zone expiry time, all read from
 * the rule engine. Two sentinel values mark "not yet worked out" and "no change expected".
 * isFencesSetChangeTimestampExpired recomputes and returns true when nothing has been worked out
 * or the stored moment has passed; otherwise it returns false and keeps the stored value.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;

import au.com.melmeren.ruleEngine.model.filter.Filter;
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter;
import au.com.melmeren.ruleEngine.model.rule.Rule;
import au.com.melmeren.schedule.model.range.CalendarDateRange;
import au.com.melmeren.schedule.model.range.TimeOfDayRange;
import au.com.melmeren.schedule.model.value.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class FencesSetChangeTracker {
    /**
     * Used only to format the result in a log line.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    /**
     * Single shared tracker; getInstance creates it without locking, and clearInstance drops it.
     */
    private static FencesSetChangeTracker instance;
    private Context context;
    /**
     * Next expected change time in epoch milliseconds, or one of the two sentinels below.
     */
    private long changeTimestamp = FencesSetChangeTracker.TRACKER_TIMESTAMP_EMPTY;

    private FencesSetChangeTracker(Context context) {
        if (context != null) {
            // Keeps the application context; a null context leaves the field null.
            this.context = context.getApplicationContext();
        }
    }

    // change timestamp has not been evaluated
    private static final long TRACKER_TIMESTAMP_EMPTY = Long.MAX_VALUE;
    // no fence set change is expected
    private static final long TRACKER_TIMESTAMP_INFINITY = Long.MAX_VALUE - 1;

    public static FencesSetChangeTracker getInstance(Context context) {
        if (instance == null) {
            instance = new FencesSetChangeTracker(context);
        }
        return instance;
    }

    /**
     * Returns true only when no change time has been worked out or the stored time is strictly
     * before timeInMillis, and recomputes in both cases. Example: with 17:00 stored, a call at
     * 16:59 returns false; a call at 17:01 returns true and computes the next change from 17:01.
     */
    public boolean isFencesSetChangeTimestampExpired(long timeInMillis) {
        boolean isExpired = false;
        if (changeTimestamp == TRACKER_TIMESTAMP_EMPTY) {
            // evaluateFencesChangeSetTimestamp have not yet been run
            DebugLog.log("TT isFencesSetChangeTimestampExpired(): not currently evaluated", context, false, false);
            evaluateFencesChangeSetTimestamp(timeInMillis);
            isExpired = true;
        } else if (changeTimestamp == TRACKER_TIMESTAMP_INFINITY) {
            // no fence set change is expected so no need to reload fences
            DebugLog.log("TT isFencesSetChangeTimestampExpired(): not expired yet", context, false, false);
            isExpired = false;
        } else if (changeTimestamp > 0 && timeInMillis > changeTimestamp) {
            // FenceSet change date expired, reload fences
            DebugLog.log("TT isFencesSetChangeTimestampExpired(): has been expired", context, false, false);
            evaluateFencesChangeSetTimestamp(timeInMillis);
            isExpired = true;
        }

        // Sentinels are turned into dates here too, since Date accepts any long.
        DebugLog.log("TT isFencesSetChangeTimestampExpired(): " + isExpired + " > " + new Date(changeTimestamp), context, false, false);
        return isExpired;
    }

    /**
     * Tomorrow at the range's start time, in the default time zone; the millisecond field keeps
     * the value it had in currentTime.
     */
    private Calendar buildNextDayStartCalendar(TimeOfDayRange ruleEngineTimeFilter, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, ruleEngineTimeFilter.getStart().getHour());
        calendar.set(Calendar.MINUTE, ruleEngineTimeFilter.getStart().getMinute());
        calendar.set(Calendar.SECOND, ruleEngineTimeFilter.getStart().getSeconds());
        calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    /**
     * Today at the range's start time, built the same way without the day shift.
     */
    private Calendar buildStartCalendar(TimeOfDayRange ruleEngineTimeFilter, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, ruleEngineTimeFilter.getStart().getHour());
        calendar.set(Calendar.MINUTE, ruleEngineTimeFilter.getStart().getMinute());
        calendar.set(Calendar.SECOND, ruleEngineTimeFilter.getStart().getSeconds());
        return calendar;
    }

    /**
     * Today at the range's end time.
     */
    private Calendar buildEndCalendar(TimeOfDayRange ruleEngineTimeFilter, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, ruleEngineTimeFilter.getEnd().getHour());
        calendar.set(Calendar.MINUTE, ruleEngineTimeFilter.getEnd().getMinute());
        calendar.set(Calendar.SECOND, ruleEngineTimeFilter.getEnd().getSeconds());
        return calendar;
    }

    /**
     * Midnight on the range's first day; the minus one converts a one-based month to Calendar's
     * zero-based month field.
     */
    private Calendar buildStartOfDateRange(CalendarDateRange ruleEngineDateFilter) {
        Calendar calendar = Calendar.getInstance();
        CalendarDate start = ruleEngineDateFilter.getStart();
        calendar.set(start.getYear(), start.getMonth() - 1, start.getDay(), 0, 0, 0);
        return calendar;
    }

    /**
     * 23:59:59 on the range's last day, the last whole second inside it.
     */
    private Calendar buildEndOfDateRange(CalendarDateRange ruleEngineDateFilter) {
        Calendar calendar = Calendar.getInstance();
        CalendarDate end = ruleEngineDateFilter.getEnd();
        calendar.set(end.getYear(), end.getMonth() - 1, end.getDay(), 23, 59, 59);
        return calendar;
    }

    /**
     * Recomputes from scratch: starts at EMPTY, then folds each rule's next change time and each
     * zone expiry through earliestAfter. If there are rules but no future candidates, the result
     * is INFINITY. If there are no rules and no future expiry times, it stays EMPTY, so the next
     * expiry check recomputes and returns true again.
     */
    public void evaluateFencesChangeSetTimestamp(long timeInMillis) {
        // finds earliest possible fence set change time from rule filters and zone expiry times
        changeTimestamp = TRACKER_TIMESTAMP_EMPTY;
        for (Rule rule : GeoRuleEngine.Companion.getInstance(context).getRules()) {
            long nextChangeTimestamp = computeNextChangeTimestamp(timeInMillis, rule.getFilter());
            changeTimestamp = earliestAfter(timeInMillis, changeTimestamp, nextChangeTimestamp);
        }

        Set<Map.Entry<String, Long>> zoneExpiryMap = GeoRuleEngine.Companion.getInstance(context).getZoneExpiryMap().entrySet();
        for (Map.Entry<String, Long> expiryEntry : zoneExpiryMap) {
            // Expiry values are compared directly with timeInMillis as epoch milliseconds;
            // earliestAfter ignores past ones.
            long expiryTimeStamp = expiryEntry.getValue();
            changeTimestamp = earliestAfter(timeInMillis, changeTimestamp, expiryTimeStamp);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(changeTimestamp);
        DebugLog.log("TT evaluateFencesChangeSetTimestamp(): result: " + (changeTimestamp == TRACKER_TIMESTAMP_INFINITY ? "FENCES_SET_CHANGE_NOT_EXPECTED" : changeTimestamp == TRACKER_TIMESTAMP_EMPTY ? "FENCES_SET_CHANGE_NOT_EVALUATED" : (changeTimestamp > 0 ? dateFormat.format(calendar.getTime()) : "")), context, false, false);
    }

    /**
     * Candidates are the time-range boundaries (today's start and end, tomorrow's start) kept only
     * if inside some date range. Each date range also adds its first and last second as
     * candidates. Past candidates are dropped, and the method returns INFINITY when none remain.
     */
    private long computeNextChangeTimestamp(long timeInMillis, Filter filter) {
        ArrayList<CalendarDateRange> ruleEngineDateRanges = new ArrayList<>();
        ArrayList<TimeOfDayRange> ruleEngineTimeRanges = new ArrayList<>();
        // Flattens nested composite filters into the two lists before any candidate is built.
        collectRanges(filter, ruleEngineDateRanges, ruleEngineTimeRanges);
        ArrayList<Calendar> candidates = new ArrayList<>();
        // Time boundaries are built only when time ranges exist; with date ranges but no time
        // ranges this block adds nothing, and only the date bounds below count.
        if (ruleEngineDateRanges.isEmpty() || !ruleEngineTimeRanges.isEmpty()) {
            for (TimeOfDayRange ruleEngineTimeFilter : ruleEngineTimeRanges) {
                Calendar now = Calendar.getInstance();
                now.setTime(new Date(timeInMillis));
                // Example, range 09:00-17:00 at 12:00: today's 09:00 is past and dropped, while
                // today's 17:00 and tomorrow's 09:00 are kept, and 17:00 is chosen later. At 18:00
                // only tomorrow's 09:00 remains.
                Calendar startCalendar = buildStartCalendar(ruleEngineTimeFilter, timeInMillis);
                Calendar endCalendar = buildEndCalendar(ruleEngineTimeFilter, timeInMillis);
                Calendar nextDayStartCalendar = buildNextDayStartCalendar(ruleEngineTimeFilter, timeInMillis);

                if (startCalendar.after(now)) {
                    candidates.add(startCalendar);
                }
                if (endCalendar.after(now)) {
                    candidates.add(endCalendar);
                }
                if (nextDayStartCalendar.after(now)) {
                    candidates.add(nextDayStartCalendar);
                }
            }
            if (!ruleEngineDateRanges.isEmpty()) {
                // keep only candidates that fall within one of the date ranges
                Iterator<Calendar> candidatesIterator = candidates.iterator();
                // The labeled continue moves to the next candidate as soon as one range contains
                // it; only candidates with no containing range reach remove.
                candidatesLoop:
                while (candidatesIterator.hasNext()) {
                    Calendar candidate = candidatesIterator.next();
                    for (CalendarDateRange ruleEngineCalendarDateRange : ruleEngineDateRanges) {
                        if (ruleEngineCalendarDateRange.contains(candidate.getTime())) {
                            continue candidatesLoop;
                        }
                    }
                    candidatesIterator.remove();
                }
            }
            // now selects closest date to current after filtering
        }
        // Runs whether or not time ranges exist, so a rule with only a date range still yields its
        // start and end.
        if (!ruleEngineDateRanges.isEmpty()) {
            for (CalendarDateRange ruleEngineCalendarDateRange : ruleEngineDateRanges) {
                Calendar now = Calendar.getInstance();
                now.setTime(new Date(timeInMillis));
                Calendar startDateCalendar = buildStartOfDateRange(ruleEngineCalendarDateRange);
                Calendar endDateCalendar = buildEndOfDateRange(ruleEngineCalendarDateRange);
                if (startDateCalendar.after(now)) {
                    candidates.add(startDateCalendar);
                }
                if (endDateCalendar.after(now)) {
                    candidates.add(endDateCalendar);
                }
            }
        }

        // An EMPTY result after the fold means there was no candidate; mapping it to INFINITY
        // keeps it distinct from "not evaluated" for the caller.
        long nextChangeTimestamp = TRACKER_TIMESTAMP_EMPTY;
        for (Calendar candidate : candidates) {
            nextChangeTimestamp = earliestAfter(timeInMillis, nextChangeTimestamp, candidate.getTimeInMillis());
        }

        return nextChangeTimestamp == TRACKER_TIMESTAMP_EMPTY ? TRACKER_TIMESTAMP_INFINITY : nextChangeTimestamp;
    }

    /**
     * Returns the earlier of current and candidate, treating any value at or before timeInMillis
     * as EMPTY so past times never win. Example: with now 1000, current 500 and candidate 1500
     * give 1500; two past values give EMPTY.
     */
    private long earliestAfter(final long timeInMillis, long current, long candidate) {
        boolean isCurrentBeforeNow = current <= timeInMillis;
        if (isCurrentBeforeNow) {
            current = TRACKER_TIMESTAMP_EMPTY;
        }

        boolean isCandidateBeforeNow = candidate <= timeInMillis;
        if (isCandidateBeforeNow) {
            candidate = TRACKER_TIMESTAMP_EMPTY;
        }

        return Math.min(current, candidate);
    }

    /**
     * Depth-first walk: composite filters recurse into their children, date and time range filters
     * add their range, and other filter types add nothing.
     */
    private void collectRanges(Filter filter, ArrayList<CalendarDateRange> ruleEngineDateRanges, ArrayList<TimeOfDayRange> ruleEngineTimeRanges) {
        if (filter instanceof CompositeFilter) {
            for (Filter subFilter : ((CompositeFilter) filter).getFilters()) {
                collectRanges(subFilter, ruleEngineDateRanges, ruleEngineTimeRanges);
            }
        } else if (filter instanceof CalendarDateRangeFilter) {
            ruleEngineDateRanges.add(((CalendarDateRangeFilter) filter).getCalendarDateRange());
        } else if (filter instanceof TimeOfDayRangeFilter) {
            ruleEngineTimeRanges.add(((TimeOfDayRangeFilter) filter).getTimeOfDayRange());
        }
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new tracker that starts at
     * EMPTY.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Resets change timestamp to empty
     */

    public void resetChangeTimestamp() {
        // The next expiry check then recomputes and returns true.
        changeTimestamp = TRACKER_TIMESTAMP_EMPTY;
    }
}
