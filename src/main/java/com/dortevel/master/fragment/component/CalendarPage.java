package com.dortevel.master.fragment.component;

import android.app.Fragment;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortevel.master.base.CalendarCallbacks;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.base.PageView;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A page of the calendar screen (its parent fragment, a CalendarCallbacks). Gives the pages the
 * screen's calendar and the stored events of a month or a day as components.
 */
public abstract class CalendarPage extends Fragment implements PageView {

    protected CalendarCallbacks callbacks() {
        return (CalendarCallbacks) getParentFragment();
    }

    protected Calendar calendar() {
        return callbacks().getCalendar();
    }

    /** The page's event list (id eventList), its add button (id addEvent) asking for a new event. */
    protected RecyclerView eventList(View view) {
        RecyclerView eventList = (RecyclerView) view.findViewById(R.id.eventList);
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.addEvent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks().createEvent();
            }
        });
        return eventList;
    }

    /** Moves the shown date by amount units of field and redraws. */
    protected void move(int field, int amount) {
        Calendar calendar = calendar();
        calendar.add(field, amount);
        callbacks().updateData(calendar);
        updateView(calendar);
    }

    /** Stored events of the month ("MM-yyyy") or, when day is true, of the day ("dd-MM-yyyy"). */
    protected static List<ComponentHolder> loadEvents(Calendar calendar, boolean day) {
        List<ComponentHolder> events = new ArrayList<ComponentHolder>();
        String key = String.format(java.util.Locale.US, "%02d-%04d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            Cursor cursor = day ? db.queryDay(String.format(java.util.Locale.US, "%02d-", calendar.get(Calendar.DAY_OF_MONTH)) + key)
                    : db.queryMonth(key);
            int jsonColumn = cursor.getColumnIndex("json_data");
            int startColumn = cursor.getColumnIndex("start_time");
            while (cursor.moveToNext()) {
                ComponentHolder event = new ComponentHolder();
                event.componentProperties = cursor.getString(jsonColumn);
                event.actionData = cursor.getString(startColumn);
                event.initializeComponent();
                event.layoutId = R.layout.calendar_event_item;
                events.add(event);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return events;
    }

    /** Day of month of an event's start ("yyyy-MM-dd HH:mm"), 0 when unreadable. */
    protected static int dayOf(ComponentHolder event) {
        try {
            return Integer.parseInt(event.actionData.substring(8, 10));
        } catch (Exception e) {
            return 0;
        }
    }
}
