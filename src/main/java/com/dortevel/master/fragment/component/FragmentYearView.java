/*
 * Shows the twelve month names in a grid. Tapping one moves the shared calendar to day 1 of that
 * month and asks the parent for view 1. Next and previous shift the calendar by a year through
 * move, and updateView has nothing to refresh because the grid never changes.
 */
package com.dortevel.master.fragment.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.instappy.riyaz.tv.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Year page of the calendar: the twelve months; a tap opens that month in the month view.
 */
public class FragmentYearView extends CalendarPage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_year_view, container, false);
        GridView grid = (GridView) view.findViewById(R.id.calendarGrid);
        // getShortMonths returns 13 entries, the last one empty for calendars with a thirteenth
        // month, so the copy keeps only the first 12.
        String[] months = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, months));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Calendar calendar = calendar();
                // Sets day 1 before changing the month; otherwise, with a lenient calendar,
                // January 31 set to February would roll over into March.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Grid positions 0 to 11 match Calendar.MONTH, which is zero-based.
                calendar.set(Calendar.MONTH, position);
                callbacks().updateData(calendar);
                callbacks().changeView(1);
            }
        });
        return view;
    }

    @Override
    public void updateView(Calendar calendar) {
    }

    @Override
    public void onNextPressed() {
        move(Calendar.YEAR, 1);
    }

    @Override
    public void onPreviousPressed() {
        move(Calendar.YEAR, -1);
    }
}
