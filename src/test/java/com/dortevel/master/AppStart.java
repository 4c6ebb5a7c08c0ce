/*
 * Boots MainActivity under Robolectric against the shared test server and idles the main looper
 * until a fragment other than the splash fills the content frame, or until 30 seconds pass. It
 * then prints every visible, non-empty text, indented two spaces per view level. When Robolectric
 * runs with native graphics, it also renders the decor view into a PNG.
 */
package com.dortevel.master;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.instappy.riyaz.tv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: the stand-in server, then MainActivity under Robolectric from the splash to the
 * app's first screen; prints the texts on screen and, with native graphics, writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // the run's one stand-in server: the app reads server.url once per class loader, which later tests share
        TestServer.get();
        {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // This is a wall-clock limit of 30000 ms. If the splash never leaves, the loop still
            // ends and whatever is shown gets printed, without failing the test.
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && (shown(activity) == null || shown(activity) instanceof ScreenFragmentSplash)) {
                // Each round runs the tasks due within the next 500 ms of looper time. The 20 ms
                // real sleep then gives other threads time to post their results before the next
                // check.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // One more idle runs what the new screen posted when it arrived, so the printout shows
            // it filled in.
            ShadowLooper.idleMainLooper();
            System.out.println("==== screen: " + shown(activity));
            print(activity.getWindow().getDecorView(), "");
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = activity.getWindow().getDecorView();
                // The qualifier's 360x640 dp screen at xhdpi (2 pixels per dp) is 720x1280 pixels.
                // ARGB_8888 uses 4 bytes per pixel.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File("target/screenshots/start.png");
                // Creates target/screenshots first, because FileOutputStream fails when the parent
                // directory does not exist.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("==== screenshot: " + file.getAbsolutePath());
            }
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
