/*
 * Robolectric tests that open the two SIP calculators from the menu, type into their fields, pick
 * a tenure type on the spinner, and compare the validation messages and formatted results.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.dortevel.master.fragment.screen.SipFutureValue;
import com.dortevel.master.fragment.screen.SipPlanning;
import com.instappy.riyaz.tv.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The SIP calculators, opened from their menu entries. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

    @Test
    public void futureValueOfPeriodicInvestments() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "SipFutureValue");
        app.waitFor("the calculator", () -> app.shown() instanceof SipFutureValue && app.title().equals("Future Value"));
        app.type(R.id.periodicInvestment, "1000");
        app.type(R.id.rateOfReturn, "12");
        app.type(R.id.intialLumpsump, "0");
        app.click(R.id.calculate);
        // Checks run in order: with duration empty, the field's wrapper shows an error; with
        // duration set but no tenure type chosen, a toast asks for one.
        assertEquals("Duration must not be empty", app.error(R.id.durationWrapper));
        app.type(R.id.duration, "12");
        app.click(R.id.calculate);
        assertEquals("Please choose tenure type", ShadowToast.getTextOfLatestToast());
        choose(app, 1);   // monthly
        app.click(R.id.calculate);
        // At a monthly rate of 1%, 1000 × ((1.01^12 − 1)/0.01) × 1.01 = 12,809.33, with each
        // payment made at the start of its month.
        assertEquals("Future Value is ₹12,809.33", app.text(R.id.result));
        app.type(R.id.periodicInvestment, "2000");
        app.type(R.id.duration, "8");
        app.type(R.id.rateOfReturn, "8");
        app.type(R.id.intialLumpsump, "5000");
        choose(app, 2);   // quarterly
        app.click(R.id.calculate);
        // At a quarterly rate of 2% over 8 quarters, 2000 × ((1.02^8 − 1)/0.02) × 1.02 =
        // 17,509.26, plus 5000 × 1.02^8 = 5,858.30, gives 23,367.56.
        assertEquals("Future Value is ₹23,367.56", app.text(R.id.result));
        app.type(R.id.duration, "2.5");   // a fractional tenure is refused, not a crash
        app.click(R.id.calculate);
        assertEquals("Please enter valid numbers", ShadowToast.getTextOfLatestToast());
        // A refused input also clears the earlier result.
        assertEquals("", app.text(R.id.result));
    }

    @Test
    public void sipPlanningGivesThePeriodicInvestmentForAGoal() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "SipPlanning");
        app.waitFor("the calculator", () -> app.shown() instanceof SipPlanning && app.title().equals("SIP Planning"));
        app.type(R.id.duration, "12");
        app.type(R.id.rateOfReturn, "12");
        app.type(R.id.intialLumpsump, "10000");
        choose(app, 1);   // monthly
        app.click(R.id.calculate);
        assertEquals("Finacial Goal must not be empty", app.error(R.id.financialGoalWrapper));
        app.type(R.id.financialGoal, "100000");
        app.click(R.id.calculate);
        // The lump sum grows to 10000 × 1.01^12 = 11,268.25. The remaining 88,731.75 divided by
        // 12.80933, the monthly factor behind 12,809.33 per 1000, gives 6,927.12.
        assertEquals("Periodic Investment is ₹6,927.12", app.text(R.id.result));
        app.type(R.id.financialGoal, "500000");
        app.type(R.id.duration, "5");
        app.type(R.id.rateOfReturn, "10");
        app.type(R.id.intialLumpsump, "0");
        choose(app, 0);   // yearly
        app.click(R.id.calculate);
        // Yearly at 10% for 5 years: 500000 ÷ (((1.1^5 − 1)/0.1) × 1.1 = 6.71561) = 74,453.41.
        assertEquals("Periodic Investment is ₹74,453.41", app.text(R.id.result));
    }

    private static void choose(AppDriver app, int position) {
        ((Spinner) app.activity.findViewById(R.id.duration_type)).setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the choice takes effect at the next layout
    }
}
