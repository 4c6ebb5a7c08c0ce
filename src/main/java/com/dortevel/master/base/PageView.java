package com.dortevel.master.base;

import java.util.Calendar;

/**
 * A calendar page (year, month or day) that the calendar screen drives.
 */
public interface PageView {

    void updateView(Calendar calendar);

    void onNextPressed();

    void onPreviousPressed();
}
