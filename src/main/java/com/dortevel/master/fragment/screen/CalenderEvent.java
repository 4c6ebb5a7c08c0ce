/*
 * Builds the new-event dialog. Start takes the date shown by the target fragment and the current
 * hour with minutes, seconds and milliseconds cleared, and end is one hour later. Tapping either
 * time label opens a 24-hour picker that changes that Calendar in place and refreshes both labels.
 * On Save, save inserts the event into the first calendar the CalendarContract provider returns
 * and passes the new id to the target. If no calendar is found, the insert returns null, the
 * target doesn't implement Calender_EventID, or anything throws, it falls back to
 * CalendarCallbacks.addEventLocally.
 */
package com.dortevel.master.fragment.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortevel.master.base.CalendarCallbacks;
import com.instappy.riyaz.tv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialog that creates an event on the date shown by the calendar screen (its target fragment):
 * title, description, all day or start and end times. The event is written to the device
 * calendar and its id handed to the target (Calender_EventID.OnEvent); without a device calendar
 * (or permission) it is stored in the app's own calendar (CalendarCallbacks.addEventLocally).
 */
public class CalenderEvent extends DialogFragment {

    public interface Calender_EventID {
        /**
         * id is the device calendar's event id parsed from the inserted row's URI, and timeZone is
         * the default zone id that was stored with the event.
         */
        void OnEvent(DialogFragment dialogFragment, int id, String timeZone);
    }

    /**
     * Both calendars start at the current moment. Only the date is replaced below, so the current
     * hour of day is kept.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private TextView startText;
    private TextView endText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_calendar_event, null);
        final EditText title = (EditText) view.findViewById(R.id.eventTitle);
        final EditText description = (EditText) view.findViewById(R.id.eventDescription);
        final CheckBox allDay = (CheckBox) view.findViewById(R.id.eventAllDay);
        startText = (TextView) view.findViewById(R.id.eventStart);
        endText = (TextView) view.findViewById(R.id.eventEnd);

        if (getTargetFragment() instanceof CalendarCallbacks) {
            Calendar shown = ((CalendarCallbacks) getTargetFragment()).getCalendar();
            // This three-field set changes only the date and leaves the hour as it was.
            start.set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        }
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // End copies start and then adds one hour, so a 23:00 start gives a 00:00 end on the next
        // day.
        end.setTimeInMillis(start.getTimeInMillis());
        end.add(Calendar.HOUR_OF_DAY, 1);
        showTimes();
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(start);
            }
        });
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(end);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.calendar_create_event)
                .setView(view)
                .setPositiveButton(R.string.calendar_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(title.getText().toString(), description.getText().toString(), allDay.isChecked());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Only the hour and minute of the Calendar passed in change, and its date stays as it is.
     */
    private void pickTime(final Calendar time) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                showTimes();
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
    }

    private void showTimes() {
        // This is the same "yyyy-MM-dd HH:mm" layout whose characters 8 to 10 CalendarPage.dayOf
        // reads as the day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        startText.setText(format.format(start.getTime()));
        endText.setText(format.format(end.getTime()));
    }

    private void save(String title, String description, boolean allDay) {
        long dateStart = start.getTimeInMillis();
        // An end earlier than the start is clamped to the start, so 15:00 to 14:00 is saved as a
        // zero-length event.
        long dateEnd = Math.max(end.getTimeInMillis(), dateStart);
        if (allDay) {
            // An all-day event runs from 00:00 to 23:59 of the start's day in local time. Seconds
            // and milliseconds were already cleared in onCreateDialog.
            Calendar day = (Calendar) start.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            dateStart = day.getTimeInMillis();
            day.set(Calendar.HOUR_OF_DAY, 23);
            day.set(Calendar.MINUTE, 59);
            dateEnd = day.getTimeInMillis();
        }
        String timeZone = TimeZone.getDefault().getID();
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            // No selection is given, so the event goes to whichever calendar is returned first.
            // Without calendar permission the provider throws a SecurityException, which the catch
            // turns into the local fallback.
            Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (calendars != null && calendars.moveToFirst()) {
                long calendarId = calendars.getLong(0);
                calendars.close();
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DESCRIPTION, description);
                values.put(CalendarContract.Events.DTSTART, dateStart);
                values.put(CalendarContract.Events.DTEND, dateEnd);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
                values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
                Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null && getTargetFragment() instanceof Calender_EventID) {
                    ((Calender_EventID) getTargetFragment()).OnEvent(this, Integer.parseInt(uri.getLastPathSegment()), timeZone);
                    // Returning here skips the local fallback, so the event is stored only on the
                    // device.
                    return;
                }
            } else if (calendars != null) {
                calendars.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getTargetFragment() instanceof CalendarCallbacks) {
            ((CalendarCallbacks) getTargetFragment()).addEventLocally(0, allDay ? 1 : 0, dateEnd, dateStart, title, description);
        }
    }
}
