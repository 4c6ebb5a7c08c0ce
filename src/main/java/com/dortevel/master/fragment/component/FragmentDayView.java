/*
 * Shows the events stored for the calendar's current day. Next and previous move the shared
 * calendar by one day through CalendarPage.move, which calls updateView again. Each refresh
 * reloads the day from the database and installs a new adapter.
 */
package com.dortevel.master.fragment.component;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

import java.util.Calendar;
import java.util.List;

/**
 * Day page of the calendar: the day's stored events and a button that adds an event.
 */
public class FragmentDayView extends CalendarPage {

    private RecyclerView eventList;
    private TextView noEvents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_view, container, false);
        eventList = eventList(view);
        noEvents = (TextView) view.findViewById(R.id.noEvents);
        updateView(calendar());
        return view;
    }

    @Override
    public void updateView(Calendar calendar) {
        // Until onCreateView has run, the views don't exist yet, so updateView does nothing.
        if (eventList == null) {
            return;
        }
        List<ComponentHolder> events = loadEvents(calendar, true);
        eventList.setAdapter(new ComponentAdapter(getActivity(), events, eventList));
        // The empty-state text is shown only when the day has no stored events.
        noEvents.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNextPressed() {
        move(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    public void onPreviousPressed() {
        move(Calendar.DAY_OF_MONTH, -1);
    }
}
