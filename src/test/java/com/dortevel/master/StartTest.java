/*
 * Robolectric test that the launched app first shows the splash fragment, records its activity in
 * AppGlobals, and sends the registration request.
 */
package com.dortevel.master;

import static org.junit.Assert.assertTrue;

import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.global.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheSplashWhichRegistersTheApp() throws Exception {
        AppDriver app = AppDriver.launch();

        // If the splash is not shown, the message names the fragment that is.
        assertTrue(String.valueOf(app.shown()), app.shown() instanceof ScreenFragmentSplash);
        assertTrue(AppGlobals.getInstance().mainActivity == app.activity);
        // Screen_2 names the calendar events' image by its number
        assertTrue(app.activity.getResources().getResourceEntryName(2130837815).equals("event_image"));
        // Polled, since the request need not have arrived when launch returns.
        app.waitFor("the app's registration", () -> TestServer.received("appRegister.php/register"));
    }
}
