package com.dortevel.master;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortevel.master.fragment.screen.SipFutureValue;
import com.dortevel.master.fragment.screen.SipPlanning;
import com.instappy.riyaz.tv.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the SIP calculators, opened from their menu entries. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

    @Test
    public void futureValueOfPeriodicInvestments() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "SipFutureValue");
        app.waitFor("the calculator", () -> app.shown() instanceof SipFutureValue);
        type(app, R.id.periodicInvestment, "1000");
        type(app, R.id.rateOfReturn, "12");
        type(app, R.id.intialLumpsump, "0");
        calculate(app);
        assertEquals("Duration must not be empty", error(app, R.id.durationWrapper));
        type(app, R.id.duration, "12");
        calculate(app);
        assertEquals("Please choose tenure type", ShadowToast.getTextOfLatestToast());
        choose(app, 1);   // monthly
        calculate(app);
        assertEquals("Future Value is ₹12,809.33", result(app));
        type(app, R.id.periodicInvestment, "2000");
        type(app, R.id.duration, "8");
        type(app, R.id.rateOfReturn, "8");
        type(app, R.id.intialLumpsump, "5000");
        choose(app, 2);   // quarterly
        calculate(app);
        assertEquals("Future Value is ₹23,367.56", result(app));
    }

    @Test
    public void sipPlanningGivesThePeriodicInvestmentForAGoal() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "SipPlanning");
        app.waitFor("the calculator", () -> app.shown() instanceof SipPlanning);
        type(app, R.id.duration, "12");
        type(app, R.id.rateOfReturn, "12");
        type(app, R.id.intialLumpsump, "10000");
        choose(app, 1);   // monthly
        calculate(app);
        assertEquals("Finacial Goal must not be empty", error(app, R.id.financialGoalWrapper));
        type(app, R.id.financialGoal, "100000");
        calculate(app);
        assertEquals("Periodic Investment is ₹6,927.12", result(app));
        type(app, R.id.financialGoal, "500000");
        type(app, R.id.duration, "5");
        type(app, R.id.rateOfReturn, "10");
        type(app, R.id.intialLumpsump, "0");
        choose(app, 0);   // yearly
        calculate(app);
        assertEquals("Periodic Investment is ₹74,453.41", result(app));
    }

    private static void type(AppDriver app, int id, String text) {
        ((EditText) app.activity.findViewById(id)).setText(text);
    }

    private static void choose(AppDriver app, int position) {
        ((Spinner) app.activity.findViewById(R.id.duration_type)).setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the choice takes effect at the next layout
    }

    private static void calculate(AppDriver app) {
        app.activity.findViewById(R.id.calculate).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String result(AppDriver app) {
        return ((TextView) app.activity.findViewById(R.id.result)).getText().toString();
    }

    private static String error(AppDriver app, int wrapperId) {
        CharSequence error = ((TextInputLayout) app.activity.findViewById(wrapperId)).getError();
        return error == null ? null : error.toString();
    }
}
