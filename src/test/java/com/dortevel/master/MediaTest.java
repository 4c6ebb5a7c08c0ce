/*
 * Tests for the media entries under "Images and media": each opens one entry and checks the image
 * URI the view handed to Fresco, its aspect ratio, placeholder and corner rounding. They also
 * check the intents that clicks start, the paging of the banner carousel, and the video items with
 * their download flow. open() must touch TestServer before the app starts, and resets the shared
 * AppGlobals video list. Non-public Fresco methods are reached through reflection. Started
 * intents, toasts, permissions and DownloadManager requests are read from Robolectric shadows, and
 * the banner's timed turns are run by idling the main looper.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.activity.VideoActivity;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.fragment.screen.Screen_18;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWAutoScrollViewPager;
import com.dortevel.master.widget.FWImageView;
import com.dortevel.master.widget.FWParallaxImageView;
import com.dortevel.master.widget.FWToggleImageView;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.instappy.riyaz.tv.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Images (Fresco), image actions, toggle image, banner carousel, video items. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    static String media() throws Exception {
        // Expected image and video URLs are built on this base, so they follow whatever url the
        // test server reports.
        return TestServer.get().url() + "media/";
    }

    /** Starts the app and opens "Images and media", then the named entry. */
    static AppDriver open(String entry) throws Exception {
        TestServer.get(); // before AppGlobals, which reads server.url once
        AppGlobals.getInstance().videos = null; // a new app process has no video list yet
        AppDriver app = AppDriver.start();
        app.scrollTap("Images and media");
        app.scrollTap(entry);
        return app;
    }

    /** The image URI the view's controller asked Fresco for. */
    static Uri asked(SimpleDraweeView view) throws Exception {
        // getMainUri is not public, so it is looked up with getDeclaredMethod and opened with
        // setAccessible; invoking it on a controller of another class throws an
        // IllegalArgumentException.
        Method mainUri = PipelineDraweeController.class.getDeclaredMethod("getMainUri");
        mainUri.setAccessible(true);
        return (Uri) mainUri.invoke(view.getController());
    }

    /**
     * A depth-first walk: the root is added before its children, and children are visited in index
     * order, so get(0) is the first match in that order; a view that is not a ViewGroup yields at
     * most itself.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void imageScreenAsksFrescoForTheRoundedImageAndItsTapCallsTheNumber() throws Exception {
        AppDriver app = open("Photo of the day");
        // The wait also requires a controller, because asked() reads the URI from it and would
        // fail while the image is still unbound.
        app.waitFor("the image screen", () -> app.shown() instanceof Screen_18 && app.shown().getView() != null
                && ((FWImageView) app.shown().getView().findViewById(R.id.image)).getController() != null);
        FWImageView image = (FWImageView) app.shown().getView().findViewById(R.id.image);

        assertEquals(Uri.parse(media() + "sunrise.jpg"), asked(image));
        assertEquals(1.5f, image.getAspectRatio(), 0.001f);
        GenericDraweeHierarchy hierarchy = image.getHierarchy();
        assertTrue(hierarchy.hasPlaceholderImage());
        // The expected radius is 12 dp in pixels, and the loop compares it cut to a whole number:
        // a density of 2.625 would give 31.5, compared as 31.
        float radius = 12 * app.activity.getResources().getDisplayMetrics().density;
        for (float r : hierarchy.getRoundingParams().getCornersRadii()) {
            assertEquals((int) radius, r, 0.001f);
        }
        image.performClick();
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+911234567890"), dial.getData());
    }

    @Test
    public void aFailedImageIsAskedForAgainFourTimesWhileOnline() throws Exception {
        AppDriver app = open("Photo of the day");
        app.waitFor("the image", () -> app.shown() instanceof Screen_18 && app.shown().getView() != null
                && ((FWImageView) app.shown().getView().findViewById(R.id.image)).getController() != null);
        FWImageView image = (FWImageView) app.shown().getView().findViewById(R.id.image);
        // getControllerListener is not public; the test fetches the listener by reflection and
        // calls onFailure itself to act out failed loads.
        Method getListener = AbstractDraweeController.class.getDeclaredMethod("getControllerListener");
        getListener.setAccessible(true);
        @SuppressWarnings("unchecked")
        ControllerListener<Object> listener = (ControllerListener<Object>) getListener.invoke(image.getController());

        // A retry is counted whenever the controller id changes after a failure, which means a new
        // controller was set. Six failures with exactly 4 changes show that retrying stops after
        // the fourth, and the next assert shows the retries ask for the same image.
        int retries = 0;
        for (int i = 0; i < 6; i++) {
            String before = ((AbstractDraweeController) image.getController()).getId();
            listener.onFailure("image", new Exception("404"));
            retries += ((AbstractDraweeController) image.getController()).getId().equals(before) ? 0 : 1;
        }
        assertEquals(4, retries);
        assertEquals(Uri.parse(media() + "sunrise.jpg"), asked(image));
    }

    @Test
    public void shareActionSharesTheImageUrlFromItsShareGlyph() throws Exception {
        AppDriver app = open("Share a photo");
        // The share action is tapped by the text of its glyph.
        app.tap("\ue906");
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra, and the
        // shared text is the image's full URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(media() + "stage.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryImageOpensItsLinkedScreenAndToggleImageCallsItsNumber() throws Exception {
        AppDriver app = open("Gallery");
        // The gallery is ready once exactly one toggle image exists and it has a controller to
        // read the URI from.
        app.waitFor("the gallery", () -> app.shown().getView() != null
                && views(app.shown().getView(), FWToggleImageView.class).size() == 1
                && views(app.shown().getView(), FWToggleImageView.class).get(0).getController() != null);
        FWToggleImageView toggle = views(app.shown().getView(), FWToggleImageView.class).get(0);
        assertEquals(Uri.parse(media() + "sitar.jpg"), asked(toggle));
        assertEquals(3f, toggle.getAspectRatio(), 0.001f);
        // Here the 8 dp radius is cut to whole pixels before the comparison, and only the first
        // corner is checked.
        float radius = (int) (8 * app.activity.getResources().getDisplayMetrics().density);
        assertEquals(radius, toggle.getHierarchy().getRoundingParams().getCornersRadii()[0], 0.001f);
        toggle.performClick();
        assertEquals(Uri.parse("tel:+911234500000"), shadowOf(app.activity).getNextStartedActivity().getData());

        // The first FWImageView in walk order is tapped; the linked screen counts as opened once a
        // Screen_18 is shown.
        views(app.shown().getView(), FWImageView.class).get(0).performClick();
        app.waitFor("the linked photo screen", () -> app.shown() instanceof Screen_18);
    }

    @Test
    public void bannerTurnsItsPagesByItselfAndFollowsASwipe() throws Exception {
        AppDriver app = open("Gallery");
        app.waitFor("the banner", () -> app.shown().getView() != null
                && !views(app.shown().getView(), FWAutoScrollViewPager.class).isEmpty()
                && views(app.shown().getView(), FWAutoScrollViewPager.class).get(0).getAdapter() != null);
        FWAutoScrollViewPager banner = views(app.shown().getView(), FWAutoScrollViewPager.class).get(0);
        assertEquals(3, banner.getAdapter().getCount());
        // The page indicator is the R.id.circle group found through the banner's parent, and it
        // holds one child per page.
        assertEquals(3, ((ViewGroup) ((View) banner.getParent()).findViewById(R.id.circle)).getChildCount());
        int width = app.activity.getWindowManager().getDefaultDisplay().getWidth();
        // The height is a third of the display width, by integer division: a width of 480 gives
        // 160.
        assertEquals(width / 3, banner.getLayoutParams().height);
        assertEquals(0, banner.getCurrentItem());

        // Each 5000 ms of idle main looper turns one page, and after the last page the banner
        // wraps back to page 0, which gives the order 1, 2, 0.
        for (int page : new int[] {1, 2, 0}) {
            ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(page, banner.getCurrentItem());
        }
        // a swipe to the left turns to the next page, and the turning goes on from there
        long down = SystemClock.uptimeMillis();
        // The swipe starts 10 px from the right edge and moves left in 30 px steps down to 10 px.
        // Each event's time grows with the distance covered, so the gesture reads as a leftward
        // fling.
        banner.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width - 10, 20, 0));
        for (int x = width - 40; x > 10; x -= 30) {
            banner.dispatchTouchEvent(MotionEvent.obtain(down, down + width - x, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        banner.dispatchTouchEvent(MotionEvent.obtain(down, down + width, MotionEvent.ACTION_UP, 10, 20, 0));
        // The swipe started on page 0, after the wrap, so it lands on page 1.
        assertEquals(1, banner.getCurrentItem());
        // 5100 ms, a little over one interval, moves on to page 2, which shows the timer keeps
        // running after the swipe.
        ShadowLooper.idleMainLooper(5100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, banner.getCurrentItem());

        // the next banner's pictures give no size: its pages show all the same
        RecyclerView list = AppDriver.find(app.shown().getView(), RecyclerView.class);
        app.waitFor("the second banner's pages", () -> {
            // Every poll scrolls the list a further 200 px, until a second banner is bound with 3
            // pages.
            list.scrollBy(0, 200);
            List<FWAutoScrollViewPager> banners = views(app.shown().getView(), FWAutoScrollViewPager.class);
            return banners.size() == 2 && banners.get(1).getAdapter() != null && banners.get(1).getAdapter().getCount() == 3;
        });
    }

    @Test
    public void parallaxHeaderShowsItsImageAndCallsOnTap() throws Exception {
        AppDriver app = open("Festival stage");
        app.waitFor("the header image", () -> app.shown().getView() != null && app.shown().getView().findViewById(R.id.headerImage) != null
                && ((FWParallaxImageView) app.shown().getView().findViewById(R.id.headerImage)).getController() != null);
        FWParallaxImageView header = (FWParallaxImageView) app.shown().getView().findViewById(R.id.headerImage);
        // The parallax header must also ask Fresco for its own image and have a placeholder, and
        // its click must start a call.
        assertEquals(Uri.parse(media() + "festival.jpg"), asked(header));
        assertTrue(header.getHierarchy().hasPlaceholderImage());
        header.performClick();
        assertEquals(Uri.parse("tel:+911234511111"), shadowOf(app.activity).getNextStartedActivity().getData());
    }

    @Test
    public void videoItemsOpenTheVideoPlayerOrYoutube() throws Exception {
        AppDriver app = open("Videos");
        app.waitFor("the video items", () -> app.shown().getView() != null
                && views(app.shown().getView(), FWImageView.class).size() == 2);
        List<FWImageView> items = views(app.shown().getView(), FWImageView.class);

        // The first item must start VideoActivity with the mp4 URL in MEDIA_URL. The second must
        // start YoutubeVideoActivity with its watch URL in the same extra.
        items.get(0).performClick();
        Intent video = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(media() + "concert.mp4", video.getStringExtra("MEDIA_URL"));
        items.get(1).performClick();
        Intent youtube = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=raagLesson1", youtube.getStringExtra("MEDIA_URL"));
    }

    @Test
    public void anMp4IsDownloadedForOfflineUseOnceStorageMayBeWritten() throws Exception {
        AppDriver app = open("Videos");
        app.waitFor("the download icon", () -> app.shown().getView() != null
                && app.shown().getView().findViewById(R.id.videoIcon) != null);
        View icon = app.shown().getView().findViewById(R.id.videoIcon);
        // no permission yet: it is asked for, and the icon refuses
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        icon.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission not granted"));

        // The grant is made on the application's shadow, so the same icon's next tap enqueues a
        // download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        icon.performClick();
        // The download id is kept in preferences as text; Long.parseLong requires it to hold
        // exactly one number, which is the id of the request checked next.
        String id = AppGlobals.getInstance().preferences.getDownloadIds();
        DownloadManager downloads = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(media() + "concert.mp4"), shadowOf(shadowOf(downloads).getRequest(Long.parseLong(id))).getUri());
        // While the download is pending the icon stays on screen at half opacity.
        assertEquals(0.5f, icon.getAlpha(), 0.001f);
    }

    @Test
    public void aFinishedDownloadLosesItsIconAndPlaysFromTheDevice() throws Exception {
        // The permission is granted before the app starts, so no request or refusal comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = open("Videos");
        app.waitFor("the download icon", () -> app.shown().getView() != null
                && app.shown().getView().findViewById(R.id.videoIcon) != null);
        app.shown().getView().findViewById(R.id.videoIcon).performClick();
        DownloadManager downloads = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(Long.parseLong(AppGlobals.getInstance().preferences.getDownloadIds()));
        // The request is marked successful, and an empty file is created at its destination.
        // createNewFile returns true only if no file existed there, so the app itself has not
        // created the copy yet.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        java.io.File copy = new java.io.File(shadowOf(request).getDestination().getPath());
        assertTrue(copy.createNewFile());

        app.activity.onBackPressed();
        // Leaving the screen and opening "Concert clips" again rebuilds the videos screen. It must
        // now hide the download icon and pass the local file's path as MEDIA_URL instead of the
        // server URL.
        app.waitFor("the media list", () -> AppGlobals.getInstance().screenManager.currentScreen.screenId == 200);
        app.tap("Concert clips");
        app.waitFor("the videos again", () -> app.shown().getView() != null
                && app.shown().getView().findViewById(R.id.videoIcon) != null && views(app.shown().getView(), FWImageView.class).size() == 2);
        assertEquals(View.GONE, app.shown().getView().findViewById(R.id.videoIcon).getVisibility());
        views(app.shown().getView(), FWImageView.class).get(0).performClick();
        assertEquals(copy.getPath(), shadowOf(app.activity).getNextStartedActivity().getStringExtra("MEDIA_URL"));
    }
}
