/*
 * Shows a month grid made of seven weekday headers, blank cells up to the month's first weekday,
 * and one cell per day. A day that has a stored event gets a dot, and the month's events are
 * listed below the grid. Tapping a day sets the shared calendar to that day and asks the parent
 * for view 2. leadingCells links the cells that updateView builds to the day number a tap resolves
 * to.
 */
package com.dortevel.master.fragment.component;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month page of the calendar: a grid of the month's days (days with events are marked with a
 * dot; a tap opens the day view) above the month's stored events, and a button that adds an event.
 */
public class FragmentMonthView extends CalendarPage {

    private GridView grid;
    private RecyclerView eventList;
    private final List<String> cells = new ArrayList<String>();
    private ArrayAdapter<String> gridAdapter;
    /**
     * Count of cells before day 1, which is the 7 header cells plus the blank cells.
     */
    private int leadingCells;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month_view, container, false);
        grid = (GridView) view.findViewById(R.id.calendarGrid);
        gridAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, cells);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // For a month starting on a Wednesday, blanks is 3 and leadingCells is 10, so
                // position 10 is day 1. Taps on headers or blanks give day < 1 and are ignored.
                int day = position - leadingCells + 1;
                Calendar calendar = calendar();
                if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    return;
                }
                calendar.set(Calendar.DAY_OF_MONTH, day);
                callbacks().updateData(calendar);
                callbacks().changeView(2);
            }
        });
        eventList = eventList(view);
        updateView(calendar());
        return view;
    }

    @Override
    public void updateView(Calendar calendar) {
        if (grid == null) {
            return;
        }
        List<ComponentHolder> events = loadEvents(calendar, false);
        Set<Integer> eventDays = new HashSet<Integer>();
        for (ComponentHolder event : events) {
            // dayOf returns 0 for an unreadable start time, and 0 matches no day cell.
            eventDays.add(dayOf(event));
        }
        cells.clear();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        // getShortWeekdays is indexed by Calendar day constants (1 is Sunday, 7 is Saturday) and
        // leaves index 0 empty, so this loop takes exactly the seven names.
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            cells.add(weekdays[i]);
        }
        // Works on a clone so that the shared calendar keeps its current day.
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so a month starting on a Sunday gets 0 blanks and
        // one starting on a Saturday gets 6.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blanks; i++) {
            cells.add("");
        }
        leadingCells = 7 + blanks;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            cells.add(eventDays.contains(day) ? day + " \u2022" : String.valueOf(day));
        }
        // The adapter wraps the cells list itself, so rebuilding the list in place followed by
        // this notify is enough to refresh the grid.
        gridAdapter.notifyDataSetChanged();
        eventList.setAdapter(new ComponentAdapter(getActivity(), events, eventList));
    }

    @Override
    public void onNextPressed() {
        // Resets to day 1 first, so the new month opens on its first day instead of a clamped day
        // (January 31 plus one month would land on February 28 or 29).
        calendar().set(Calendar.DAY_OF_MONTH, 1);
        move(Calendar.MONTH, 1);
    }

    @Override
    public void onPreviousPressed() {
        calendar().set(Calendar.DAY_OF_MONTH, 1);
        move(Calendar.MONTH, -1);
    }
}
