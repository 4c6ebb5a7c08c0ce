package com.dortevel.master.base;

import java.util.Calendar;

/**
 * What a calendar page asks of the calendar screen that holds it.
 */
public interface CalendarCallbacks {

    void changeView(int viewInt);

    void createEvent();

    void updateData(Calendar calendar);

    Calendar getCalendar();

    Calendar getCurrentMonthCalendar();

    void addEventLocally(int kind, int allDay, long dateEnd, long dateStart, String title, String description);
}
