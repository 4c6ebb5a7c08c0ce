package com.dortevel.master;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheSplashWhichRegistersTheApp() throws Exception {
        TestServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof ScreenFragmentSplash);
        assertTrue(AppGlobals.getInstance().mainActivity == activity);
        // Screen_2 names the calendar events' image by its number
        assertTrue(activity.getResources().getResourceEntryName(2130837815).equals("event_image"));
        Idle.until("the app's registration", 10000, () -> TestServer.received("appRegister.php/register"));
    }
}
