/*
 * Puts reminders in the device calendar. checkAndAddCalendarAccounts finds the app's local
 * calendar by account name or inserts one as a sync adapter. addCalendarEventRemind writes an
 * event into that calendar, then an alert reminder tied to the event's id. queryCalendarEvent
 * looks an event up by all its values. Failures come back as -1, "" or a listener status instead
 * of exceptions; a missing calendar permission throws a SecurityException, a RuntimeException, and
 * ends the same way.
 */
package com.evsadex.lelestreet.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminders in the device's calendar, through CalendarContract, in a local calendar account of
 * the app's own.
 */
public class CalendarUtils {

    private static final String CALENDAR_NAME = "lelestreet";
    private static final String ACCOUNT_NAME = "lelestreet@local";

    /**
     * Result of addCalendarEventRemind; it is called on the caller's thread before that method
     * returns.
     */
    public interface onCalendarRemindListener {
        /**
         * CALENDAR_ERROR means no calendar id; EVENT_ERROR means the event insert failed or any
         * step threw; REMIND_ERROR means the event exists but its reminder could not be added.
         */
        enum Status {
            CALENDAR_ERROR, EVENT_ERROR, REMIND_ERROR
        }

        void onFailed(Status error_code);

        void onSuccess();
    }

    /**
     * The id of the app's calendar, added when there is none; -1 when the calendar cannot be had.
     */
    public static long checkAndAddCalendarAccounts(Context context) {
        // Try-with-resources closes the cursor on every path, the early return included.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?",
                new String[]{ACCOUNT_NAME}, null)) {
            // An existing calendar of this account is reused, so repeated calls do not add more
            // calendars.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED);
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
            // The provider accepts a new calendar only from a sync adapter, so the URI carries the
            // caller-is-sync-adapter flag with the account name and type; the local account type
            // needs no account registered on the device.
            Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                    .build();
            Uri added = context.getContentResolver().insert(uri, values);
            // parseId reads the id at the end of the returned content URI.
            return added == null ? -1 : ContentUris.parseId(added);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Adds an event from start to end with a reminder the given minutes before it.
     */
    public static void addCalendarEventRemind(Context context, String title, String description, long start, long end,
                                              int minutesBefore, onCalendarRemindListener listener) {
        // The calendar is looked up, or created, on every call.
        long calendarId = checkAndAddCalendarAccounts(context);
        if (calendarId < 0) {
            listener.onFailed(onCalendarRemindListener.Status.CALENDAR_ERROR);
            return;
        }
        try {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // Start and end are epoch milliseconds, as DTSTART and DTEND expect.
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The provider requires an event time zone on insert; the device's current zone is
            // used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                listener.onFailed(onCalendarRemindListener.Status.EVENT_ERROR);
                return;
            }
            ContentValues reminder = new ContentValues();
            // The reminder refers to the event by the id at the end of the new event's URI.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            // For example, minutesBefore 10 alerts ten minutes before the start.
            reminder.put(CalendarContract.Reminders.MINUTES, minutesBefore);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // When this insert fails, the event stays in the calendar without a reminder.
            if (context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                listener.onFailed(onCalendarRemindListener.Status.REMIND_ERROR);
                return;
            }
            listener.onSuccess();
        } catch (RuntimeException e) {
            // Any runtime error, including one from the reminder step, is reported as EVENT_ERROR.
            e.printStackTrace();
            listener.onFailed(onCalendarRemindListener.Status.EVENT_ERROR);
        }
    }

    /**
     * The id of the calendar's event with exactly these values, or "" when there is none.
     */
    public static String queryCalendarEvent(Context context, long calendarId, String title, String description,
                                            long start, long end) {
        // Placeholders keep the values out of the SQL text; all five columns must match exactly,
        // with the numbers passed as their decimal strings.
        String selection = CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.TITLE + "=? AND "
                + CalendarContract.Events.DESCRIPTION + "=? AND " + CalendarContract.Events.DTSTART + "=? AND "
                + CalendarContract.Events.DTEND + "=?";
        String[] args = {String.valueOf(calendarId), title, description, String.valueOf(start), String.valueOf(end)};
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, selection, args, null)) {
            // Returns the first match's id as text; no sort order is given, so when several events
            // match, any one of them may come first.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }
}
