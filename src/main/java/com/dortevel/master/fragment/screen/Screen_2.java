/*
 * Runs a calendar screen that shows a year, month or day child fragment chosen from a spinner, a
 * date header, and a local table of events. onCreateView builds the views and selects month view.
 * The spinner listener then replaces the child fragment and calls updateData. updateData checks
 * ComponentDatabase for the shown month or day and asks the server only when nothing is stored, or
 * on the first month check. Events copied from the system calendar (copyEvent) or added locally
 * (addEventLocally) are split into one row per calendar day, each with display JSON from getJson,
 * and updateView then refreshes the child. fragmentCalendar is the shared date, exposed through
 * getCalendar and getCurrentMonthCalendar.
 */
package com.dortevel.master.fragment.screen;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.base.CalendarCallbacks;
import com.dortevel.master.base.PageView;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.base.ApiUrls;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.fragment.component.ComponentCalendarFlow;
import com.dortevel.master.fragment.component.FragmentDayView;
import com.dortevel.master.fragment.component.FragmentMonthView;
import com.dortevel.master.fragment.component.FragmentYearView;
import com.dortevel.master.global.AppGlobals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Screen_2 extends BaseScreen2 implements CalendarCallbacks, ApiUrls, CalenderEvent.Calender_EventID {
    private static final String TIME_FORMAT = "YYYY-MM-DD hh:mm:ss",
    DATE_FORMAT = "yyyy-MM-dd HH:mm";

    TextView leftArrow;
    TextView rightArrow;
    LinearLayout leftButton,rightButton;
    MainActivity activity;
    TextView dateText;
    Spinner spinner;
    /**
     * Index of the active view: 0 is year, 1 is month, 2 is day. These match the spinner positions
     * and the cases in changeViewBySpinner and getTimeString.
     */
    int currentViewInt;
    /**
     * The date being shown. updateData replaces this reference with the Calendar it is given
     * rather than copying its fields.
     */
    public Calendar fragmentCalendar = Calendar.getInstance();
    Fragment calendarViewFragment = null;
    int newDay;
    int newMonth;
    int newYear;
    /**
     * Last date for which stored data was checked. Day 0 and year 0 never match a real date, so
     * the first updateData in month or day view always runs the checks.
     */
    int currentDay = 0;
    int currentMonth = 0;
    int currentYear = 0;
    /**
     * Forces one server request on the first month check, even when rows for that month are
     * already stored.
     */
    private boolean firstTimeFetching = true;
    /**
     * Only the ordinal is used, as the dataKey of the ComponentCalendarFlow tag.
     */
    public enum CalendarEnum {
        GET_CALENDAR_MONTHLY_DATA
    }
    View rootView;
    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 (January) to 11.
     */
    String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

    /**
     * Receives a system calendar event id and a time zone, logs both, and copies that event into
     * the local table.
     */
    @Override
    public void OnEvent(DialogFragment dialogFragment, int id,String timeZone) {
        Log.e("EventID", String.valueOf(id));
        Log.e("EventID", String.valueOf(timeZone));
        copyEvent(id,timeZone);
    }

    public Screen_2() {

    }
    @Override
    public void initializeScreen() {
        super.initializeScreen();
        hasData = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        localScreen = true;
        mView = rootView;
        localScreen = true;
        setBackground();
        // declareView must run before changeView, because changeView uses the spinner that
        // declareView assigns.
        activity = (MainActivity) getActivity();
        declareView();
        setListeners();
        // Position 1 selects month view. The child fragment itself is created by the spinner
        // listener.
        changeView(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission check only runs from API 23, where runtime permissions exist.
            AppGlobals.getInstance().permissionHelper.checkPermission(4, 16);
        }
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    /**
     * method to declare views
     */
    private void declareView() {
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        leftButton = (LinearLayout) rootView.findViewById(R.id.leftButton);
        rightButton = (LinearLayout) rootView.findViewById(R.id.rightButton);
        leftArrow = (TextView) rootView.findViewById(R.id.imgLeft);
        rightArrow = (TextView) rootView.findViewById(R.id.imgRight);
        leftArrow.setTypeface(AppGlobals.getInstance().fonts.getIconTypeface());
        rightArrow.setTypeface(AppGlobals.getInstance().fonts.getIconTypeface());
        leftArrow.setText("\ue179");
        rightArrow.setText("\ue179");
        spinner = (Spinner)rootView.findViewById(R.id.calendar_view);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // The order of these three entries sets spinner positions 0, 1 and 2, which the rest of
        // the class treats as year, month and day.
        categories.add("Year View");
        categories.add("Month View");
        categories.add("Day View");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setSelection(1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // Stores the position before switching fragments, so getTimeString and updateData
                // see the new view.
                currentViewInt = position;
                changeViewBySpinner(currentViewInt);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }
    /**
     * method to set listeners
     */
    private void setListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviousPressed();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextPressed();
            }
        });
        // Starts componentList as a new, empty list each time the listeners are set.
        componentList = new ArrayList<>();
    }
    /**
     * Method get monthly data
     */
    private void getMonthlyData() {
        int count = 0;
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            // Builds the query key as "MM-yyyy". For example, March 2024 gives "3", which is
            // padded to "03" and becomes "03-2024".
            String month = "" + (fragmentCalendar.get(Calendar.MONTH) + 1);
            String year = "" + fragmentCalendar.get(Calendar.YEAR) ;
            if (month.length() == 1) {
                month = "0" + month;
            }
            month = month + "-" + year;
            Cursor cursor = db.queryMonth(month);
            // A count of -1 is treated as 0.
            count = (cursor.getCount() == -1) ? count : cursor.getCount();
            cursor.close();
            // Requests server data when the month has no rows, or on the first check. On that
            // first check, any stored rows whose column_id is 1004 are deleted before the request.
            if (count == 0 || firstTimeFetching == true) {
                if (firstTimeFetching == true && count > 0) {
                    db.deleteRows(ComponentDatabase.TABLE_CALENDAR_EVENTS, "column_id", 1004);
                }
                fetchMonthlyData();
                // Cleared after the first request, so later months that have rows are served only
                // from the table.
                firstTimeFetching = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Method get daily data
     */
    private void getDailyData() {
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            String day = "" + fragmentCalendar.get(Calendar.DAY_OF_MONTH);
            String month = "" + (fragmentCalendar.get(Calendar.MONTH) + 1);
            String year = "" + fragmentCalendar.get(Calendar.YEAR);
            int count;
            if (day.length() == 1) {
                day = "0" + day;
            }
            if (month.length() == 1) {
                month = "0" + month;
            }
            // The day key is "dd-MM-yyyy", for example "05-03-2024", which puts the fields in a
            // different order from the month key.
            Cursor cursor = db.queryDay(day + "-" + month + "-" + year);
            if (cursor.getCount() > 0) {
                count = cursor.getCount();
                Log.e("cursor", "cursor count = " + count);
            } else
                fetchDailyData();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to fetch monthly events data
     */
    private void fetchMonthlyData() {
        ComponentCalendarFlow dataFlow = new ComponentCalendarFlow();
        dataFlow.dataKey = CalendarEnum.GET_CALENDAR_MONTHLY_DATA.ordinal();
        dataFlow.screen_2 = this;
        rootView.setTag(dataFlow);
        List<Pair<String,String>> params = new ArrayList<>();
        String month = "" + (fragmentCalendar.get(Calendar.MONTH) + 1);
        String year = "" + fragmentCalendar.get(Calendar.YEAR);
        if (month.length() == 1) {
            month = "0" + month;
        }
        // The month is zero-padded and the year is not, for example month "03" and year "2024".
        params.add(new Pair<String, String>("month", month));
        params.add(new Pair<String, String>("year", year));
        AppGlobals.getInstance().screenManager.loadComponentData(screenId, rootView, (List) params, "eventDataTest.php/event");
    }

    /**
     * Method to fetch daily events data
     */
    private void fetchDailyData() {
        ComponentCalendarFlow dataFlow = new ComponentCalendarFlow();
        // Uses the same data key and endpoint as the monthly request. Only the added day parameter
        // differs.
        dataFlow.dataKey = CalendarEnum.GET_CALENDAR_MONTHLY_DATA.ordinal();
        dataFlow.screen_2 = this;
        rootView.setTag(dataFlow);
        List<Pair<String,String>> params = new ArrayList<>();
        String day = "" + fragmentCalendar.get(Calendar.DAY_OF_MONTH);
        String month = "" + (fragmentCalendar.get(Calendar.MONTH) + 1);
        String year = "" + fragmentCalendar.get(Calendar.YEAR);
        if (day.length() == 1){
            day = "0" + day;
        }
        if (month.length() == 1) {
            month = "0" + month;
        }
        params.add(new Pair<String, String>("year", year));
        params.add(new Pair<String, String>("month", month));
        params.add(new Pair<String, String>("day", day));
        AppGlobals.getInstance().screenManager.loadComponentData(screenId, rootView, (List) params, "eventDataTest.php/event");
    }

    /**
     * Methode to change view
     * @param viewInt
     */
    @Override
    public void changeView(int viewInt) {
        // Only moves the spinner. The fragment swap happens in the spinner's item listener.
        spinner.setSelection(viewInt);
    }
    /**
     * Methode to change view using spinner
     * @param viewInt
     */
    private void changeViewBySpinner(int viewInt){
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Any value other than 0, 1 or 2 leaves calendarViewFragment as it was before the replace.
        switch (viewInt){
            case  0:
                currentViewInt = 0;
                calendarViewFragment = new FragmentYearView();
                break;
            case  1:
                currentViewInt = 1;
                calendarViewFragment = new FragmentMonthView();
                break;
            case  2:
                currentViewInt = 2;
                calendarViewFragment = new FragmentDayView();
                break;
        }
        fragmentTransaction.replace(R.id.calendarContent,calendarViewFragment);
        fragmentTransaction.commit();
        // Runs after the commit so the header text and data checks follow the newly chosen view.
        updateData(fragmentCalendar);
    }
    /**
     * Methode to update view
     */
    @Override
    public void updateView(){
        super.updateView();
        ((PageView)calendarViewFragment).updateView(fragmentCalendar);
        updateData(fragmentCalendar);
    }
    /**
     * Methode to create event
     */
    @Override
    public void createEvent(){
        FragmentManager fm = AppGlobals.getInstance().mainActivity.getFragmentManager();
        CalenderEvent dialog = new CalenderEvent();
        // The dialog is shown on the activity's fragment manager, with this screen as its target
        // and request code 3.
        dialog.setTargetFragment(this, 3);
        dialog.show(fm, "createEvent");
    }
    /**
     * Methode update the data for the calander
     * @param newFragmentCalendar
     */
    @Override
    public void updateData(Calendar newFragmentCalendar){
        // Example: if the last check was March 2024 and the new date is 10 April 2024 in month
        // view, the month check runs, and the day check is skipped because the view is not day
        // view.
        fragmentCalendar = newFragmentCalendar;
        newDay = fragmentCalendar.get(Calendar.DATE);
        newMonth = fragmentCalendar.get(Calendar.MONTH);
        newYear = fragmentCalendar.get(Calendar.YEAR);

        if (newYear != currentYear || newMonth != currentMonth){
            // anything but the year view
            if(currentViewInt != 0) {
                currentMonth = newMonth;
                currentYear = newYear;
                getMonthlyData();
            }
        }
        if (newDay != currentDay){
            // day view only
            if(currentViewInt == 2) {
                currentDay = newDay;
                getDailyData();
            }
        }
        // The header text is refreshed on every call, whether or not any data was checked.
        dateText.setText(getTimeString());
    }
    /**
     * Methode for the next button pressed on calender
     */
    private void onNextPressed(){
        // calendarViewFragment stays null until the spinner has selected a view, so presses before
        // that do nothing.
        if (calendarViewFragment != null) {
            ((PageView) calendarViewFragment).onNextPressed();
        }
    }
    /**
     * Methode to get the previous button pressed on calander
     */
    private void onPreviousPressed(){
        if (calendarViewFragment != null) {
            ((PageView) calendarViewFragment).onPreviousPressed();
        }
    }
    /**
     * Methode get calander
     * @return calander
     */
    @Override
    public Calendar getCalendar() {
        return fragmentCalendar;
    }
    /**
     * Methode to show time on calander as per view
     * @return date string
     */
    private String getTimeString(){
        String timeText = "";
        // Examples: year view shows "2024", month view "March - 2024", and day view "5 - March -
        // 2024".
        switch (currentViewInt){
            case  0:
                timeText = "" + fragmentCalendar.get(Calendar.YEAR);
                break;
            case  1:
                timeText = months[fragmentCalendar.get(Calendar.MONTH)] + " - " + fragmentCalendar.get(Calendar.YEAR);
                break;
            case  2:
                timeText = fragmentCalendar.get(Calendar.DATE) + " - " + months[fragmentCalendar.get(Calendar.MONTH)] + " - " + fragmentCalendar.get(Calendar.YEAR);
                break;
        }
        return timeText;
    }

    /**
     * Copies one event from the system calendar into the local table, one row per calendar day it
     * spans. timeZone is stored in the "kind" column. All rows share eventId as column_id.
     */
    private void copyEvent(int eventId,String timeZone) {
        String EVENT[] = new String[] { Events.TITLE, Events.DTSTART,
                Events.DTEND, Events.DESCRIPTION, Events.EVENT_LOCATION,
                Events.EVENT_TIMEZONE, Events.ALL_DAY };

        int PROJECTION_TITLE_INDEX = 0;
        int PROJECTION_DATESTART_INDEX = 1;
        int PROJECTION_DATEEND_INDEX = 2;
        int PROJECTION_DESCRIPTION_INDEX = 3;
        int PROJECTION_LOCATION_INDEX = 4;
        int PROJECTION_TIMEZONE_INDEX = 5;
        int PROJECTION_ALL_DAY_INDEX=6;

        try {
            // Looks the event up by the path "events/<id>". getCalendarManagedCursor tries two
            // content authorities.
            Cursor cursor = getCalendarManagedCursor(EVENT,null,"events/"+eventId);
            if (cursor != null && cursor.moveToFirst()) {
                StringBuilder sb = new StringBuilder();
                int titleColumn = cursor.getColumnIndex(EVENT[PROJECTION_TITLE_INDEX]);
                int dateStartColumn = cursor.getColumnIndex(EVENT[PROJECTION_DATESTART_INDEX]);
                int dateEndColumn = cursor.getColumnIndex(EVENT[PROJECTION_DATEEND_INDEX]);
                int descriptionColumn = cursor.getColumnIndex(EVENT[PROJECTION_DESCRIPTION_INDEX]);
                int locationColumn = cursor.getColumnIndex(EVENT[PROJECTION_LOCATION_INDEX]);
                int timezoneColumn = cursor.getColumnIndex(EVENT[PROJECTION_TIMEZONE_INDEX]);
                int allDayColumn = cursor.getColumnIndex(EVENT[PROJECTION_ALL_DAY_INDEX]);

                if(cursor.getCount() > 0) {
                    String title = cursor.getString(titleColumn);
                    long dateStart = cursor.getLong(dateStartColumn);
                    long dateEnd = cursor.getLong(dateEndColumn);
                    String description = cursor.getString(descriptionColumn);
                    String location = cursor.getString(locationColumn);
                    String timezone = cursor.getString(timezoneColumn);
                    String allDay = cursor.getString(allDayColumn);
                    sb.append(title + "\n\n\n----------------\n");
                    String start_time = "";
                    String end_time = "";

                    // Counts the local calendar dates the event crosses. For example, 5 March
                    // 22:00 to 8 March 10:00 gives 3, so four rows are written. If the end date is
                    // before the start date the count is negative, the loop never runs, and no
                    // rows are inserted.
                    long dayDifference = getNumberOfDays(dateStart,dateEnd);
                    for (int i=0; i<=dayDifference;i++){

                        // First row: it keeps the real start. An end time is set only for
                        // single-day events whose end differs from the start. On multi-day events
                        // the first row's end is "".
                        if(i == 0){
                            start_time = getDateStr(""+dateStart);
                            if(dayDifference == 0) {
                                if(dateStart != dateEnd) {
                                    end_time = getDateStr("" + dateEnd);
                                }
                            }
                        }else if(i > 0 && i< dayDifference){
                            start_time = "";
                            end_time = "";
                            Calendar cal = Calendar.getInstance();  //Date and time
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date =formatter.parse(getDateStr("" + dateStart));
                            cal.setTime(date);
                            cal.add(Calendar.DATE, 1);
                            dateStart = cal.getTimeInMillis();

                            start_time = formatter.format(cal.getTime());
                            end_time = getDateStr(""+dateEnd);
                            allDay = "1";   //days in between are shown as all day

                        }else if(i == dayDifference){
                            start_time = "";
                            end_time = "";
                            Calendar cal = Calendar.getInstance();  //Date and time
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date =formatter.parse(getDateStr(""+dateStart));
                            cal.setTime(date);
                            cal.add(Calendar.DATE, 1);
                            dateStart = cal.getTimeInMillis();

                            start_time = formatter.format(cal.getTime());
                            end_time = getDateStr(""+dateEnd);
                            allDay = "0";   //the last day shows its end time

                        }

                        ContentValues values1 = new ContentValues();
                        values1.put("calendar_name", getResources().getString(R.string.user_calendar));
                        values1.put("column_id", eventId);
                        values1.put("all_day", allDay);
                        values1.put("start_time", start_time);
                        values1.put("end_time", end_time);
                        values1.put("etag", "etag");
                        values1.put("kind", timeZone);
                        values1.put("event_visible", 1);
                        values1.put("component_type", 10);
                        // The last argument is true only for the final row. On single-day events
                        // getJson ignores it.
                        values1.put("json_data", getJson(description,title,start_time,end_time,allDay,dayDifference,i == dayDifference));


                        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
                        try {
                            db.open();
                            db.insert(ComponentDatabase.TABLE_CALENDAR_EVENTS, values1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                db.close();
                            } catch (Exception e) {

                            }
                        }
                    }

                }

                // Refreshes the child view and the stored-data checks once every row has been
                // attempted.
                updateView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats milliseconds, passed as a decimal string, as "yyyy-MM-dd HH:mm" in the device's
     * default time zone. Text that is not a number throws NumberFormatException.
     */
    public static String getDateStr(String currTimeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(Long.parseLong(currTimeInMillis)));
    }
    private Cursor getCalendarManagedCursor(String[] EVENT, String selection, String path) {
        Uri calendars = null;
        Cursor cursor = null;
        try {
            calendars = Uri.parse("content://calendar/"+path);
            cursor = AppGlobals.getInstance().mainActivity.managedQuery(calendars,EVENT, selection,
                    null, null);
        } catch (IllegalArgumentException e) {
        }

        if (cursor == null) {
            try {
                calendars = Uri.parse("content://com.android.calendar/"+path);
                cursor = AppGlobals.getInstance().mainActivity.managedQuery(calendars, EVENT,
                        selection, null, null);
            } catch (IllegalArgumentException e) {
            }

        }
        return cursor;
    }
    /**
     * Builds the display JSON for one stored row. The right label shows "All day" for all-day
     * rows. A single-day timed row shows "HH:mm" or "HH:mm - HH:mm". On multi-day timed events,
     * the last day shows "End at: HH:mm" and other days show "Start at: HH:mm".
     */
    private String getJson(String eventDescription, String primaryText, String startTime, String endTime, String allDay, long dayDifference, boolean lastDay) {

        String json_data = "";
        // Keeps the text after the first space, so "2024-03-05 09:00" gives "09:00". An empty
        // start gives "", because indexOf returns -1 and substring(0) keeps the whole empty
        // string.
        String endTime_startTime = startTime.substring(startTime.indexOf(" ")+1);
        if(endTime !=  ""){
            endTime = endTime.substring(endTime.indexOf(" ")+1);
        }
        // Only the text "0" counts as a timed row. Any other value, including "1", gives "All
        // day".
        if(allDay.equalsIgnoreCase("0")){
            if(dayDifference == 0){
                if(!endTime.isEmpty()){
                    // Example: a start of "09:00" and an end of "10:30" show "09:00 - 10:30".
                    endTime_startTime = endTime_startTime + " - "+ endTime;
                }
            }else{
                if(!lastDay){
                    endTime_startTime = "Start at: "+ endTime_startTime;
                }else{
                    endTime_startTime = "End at: " + endTime;
                }
            }
        }else{
            endTime_startTime = "All day";
        }
        try {
                JSONObject data_json = new JSONObject();
                // The reminder, image and font fields are fixed values that do not depend on the
                // event.
                data_json.put("default_reminder_time", "30");
                data_json.put("remiender_default", "true");
                data_json.put("remiender_minutes", "30");

                JSONObject imgjson = new JSONObject();
                imgjson.put("media_type", "image");
                imgjson.put("image_url", "res:///2130837815");
                imgjson.put("width", "1");
                imgjson.put("height", "1");
                data_json.put("image", imgjson);

                JSONObject left_label_up_json = new JSONObject();
                left_label_up_json.put("text", primaryText);
                left_label_up_json.put("font_size", "14");
                left_label_up_json.put("font_color", "#000000");
                left_label_up_json.put("font_typeface", "System");
                data_json.put("left_label_up", left_label_up_json);

                JSONObject right_label_up_json = new JSONObject();
                right_label_up_json.put("text", endTime_startTime);
                right_label_up_json.put("font_size", "14");
                right_label_up_json.put("font_color", "#4d4d4d");
                right_label_up_json.put("font_typeface", "System");
                data_json.put("right_label_up", right_label_up_json);

                JSONObject left_label_down_json = new JSONObject();
                left_label_down_json.put("text", eventDescription);
                left_label_down_json.put("font_size", "14");
                left_label_down_json.put("font_color", "#4d4d4d");
                left_label_down_json.put("font_typeface", "System");
                data_json.put("left_label_down", left_label_down_json);

                JSONObject right_label_down_json = new JSONObject();
                right_label_down_json.put("text", "");
                right_label_down_json.put("font_size", "");
                right_label_down_json.put("font_color", "");
                right_label_down_json.put("font_typeface", "");
                data_json.put("right_label_down", right_label_down_json);

                // If building the JSON throws, an empty string is returned and stored as
                // json_data.
                json_data = data_json.toString();

        }catch (Exception e){}
        return  json_data;

    }

    /**
     * Splits the event into day rows in the same way as copyEvent. The differences: a single new
     * id from idProvider is shared by every row, kind is always 0, and one connection serves all
     * inserts, so an exception stops the remaining rows. The kind parameter is not stored.
     */
    @Override
    public void addEventLocally(int kind, int allDay, long dateEnd, long dateStart, String title, String description) {
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            int columnId = AppGlobals.getInstance().idProvider.nextId();
            String start_time = "";
            String end_time = "";
            long dayDifference = getNumberOfDays(dateStart,dateEnd);
            for (int i=0; i<=dayDifference;i++){
                if(i == 0){
                    start_time = getDateStr(""+dateStart);
                    if(dayDifference == 0) {
                        if(dateStart != dateEnd) {
                            end_time = getDateStr("" + dateEnd);
                        }
                    }
                }else if(i > 0 && i< dayDifference){
                    start_time = "";
                    end_time = "";
                    Calendar cal = Calendar.getInstance();  //Date and time
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date =formatter.parse(getDateStr("" + dateStart));
                    cal.setTime(date);
                    cal.add(Calendar.DATE, 1);
                    dateStart = cal.getTimeInMillis();

                    start_time = formatter.format(cal.getTime());
                    end_time = getDateStr(""+dateEnd);
                    allDay = 1;   //days in between are shown as all day

                }else if(i == dayDifference){

                    start_time = "";
                    end_time = "";
                    Calendar cal = Calendar.getInstance();  //Date and time
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date =formatter.parse(getDateStr(""+dateStart));
                    cal.setTime(date);
                    cal.add(Calendar.DATE, 1);
                    dateStart = cal.getTimeInMillis();

                    start_time = formatter.format(cal.getTime());
                    end_time = getDateStr(""+dateEnd);
                    allDay = 0;   //the last day shows its end time

                }


                ContentValues values1 = new ContentValues();
                values1.put("calendar_name", getResources().getString(R.string.user_calendar));
                values1.put("column_id", columnId);
                values1.put("all_day", allDay);
                values1.put("start_time", start_time);
                values1.put("end_time", end_time);
                values1.put("etag", "etag");
                values1.put("kind", 0);
                values1.put("event_visible", 1);
                values1.put("component_type", 10);
                values1.put("json_data", getJson(description,title,start_time,end_time,""+allDay,dayDifference,i == dayDifference));
                db.insert(ComponentDatabase.TABLE_CALENDAR_EVENTS, values1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        // Runs even when the inserts failed, so the view always refreshes.
        updateView();
    }


    @Override
    public Calendar getCurrentMonthCalendar() {

        return fragmentCalendar ;
    }

    /**
     * Returns the whole-day gap between the local dates of two instants, ignoring the time of day.
     * For example, 23:30 on 5 March to 00:15 on 6 March gives 1, and two times on the same date
     * give 0. A parse failure returns 0.
     */
    private long getNumberOfDays(long start_time, long end_time) {
        long dayCount = 0;
         String startDate = getDateStr("" + start_time);
        String endDate = getDateStr(""+end_time);
        startDate = startDate.substring(0, startDate.indexOf(" "));
        endDate =  endDate.substring(0, endDate.indexOf(" "));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates are read as UTC midnights, so a day of 23 or 25 hours still counts as one.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date startDay = dateFormat.parse(startDate);
            Date endDay = dateFormat.parse(endDate);
            //in milliseconds
            long diff = endDay.getTime() - startDay.getTime();
            // TimeUnit.convert truncates, but UTC midnights are always exact multiples of a day
            // apart.
            dayCount = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  dayCount;
    }

}
