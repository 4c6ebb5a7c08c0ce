/*
 * Tests favourites, the report, feedback and contact forms, toolbar search, the dynamic form with
 * file uploads, the chat activity and the QR scanner, each driven through AppDriver against the
 * shared StubServer. A test opens its screen from the drawer or from a component, fills fields and
 * submits, then waits for a toast or a screen change. Only then does it read what the server
 * recorded in its messages, uploads or forms lists, through helpers at the end that hold the
 * server's lock while reading. The scanner tests draw a ZXing QR code into a grey-scale camera
 * frame and pass it to the scanner view's preview callback.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.dortevel.master.activity.FilePickerActivity;
import com.dortevel.master.activity.ZopimActivity;
import com.dortevel.master.fragment.screen.Screen_13;
import com.dortevel.master.fragment.screen.Screen_14;
import com.dortevel.master.fragment.screen.Screen_16;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.fragment.screen.Screen_19;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.fragment.screen.Screen_23;
import com.dortevel.master.fragment.screen.Screen_Favorites;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.instappy.riyaz.tv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Favourites, the report / feedback / contact forms, search, the dynamic form, chat and scanner (data: forms.json). */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    @Test
    public void theBarAddsTheFirstComponentToTheFavouritesBothFavouriteScreensList() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("screen_id", "413");
        app.waitFor("the favourites screen", () -> app.shown() instanceof Screen_13);
        // With nothing saved yet, the favourites screen shows an empty-list toast.
        assertEquals("Nothing has been added to Favorites", ShadowToast.getTextOfLatestToast());

        app.menu("screen_id", "1");
        app.scrollTap("Practice Room");
        app.tap("Practice Notes");
        app.waitFor("the notes' bar", () -> app.find("Breathing") != null);
        // The bar saves only the first component of the notes screen. Afterwards both favourites
        // screens list it, and the later Breathing component appears on neither.
        app.activity.findViewById(R.id.bar).performClick();
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());

        app.menu("screen_id", "413");
        app.waitFor("the favourite on Screen_13", () -> app.shown() instanceof Screen_13 && app.find("Alankar of the week") != null);
        app.menu("screen_id", "414");
        app.waitFor("the favourite on Screen_Favorites", () -> app.shown() instanceof Screen_Favorites && app.find("Alankar of the week") != null);
        assertTrue(app.find("Breathing") == null);
    }

    @Test
    public void reportRefusesABadEmailIsSentOnceAndARefusedRepeatClosesTheWaitDialog() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("screen_id", "506");
        app.waitFor("the report form", () -> app.shown() instanceof Screen_14);
        app.type(R.id.emailId, "asha-at-example");
        app.type(R.id.message, "Recording shared without permission");
        app.click(R.id.btn_send);
        // An email without @ is refused on the device, and no report request is sent.
        assertEquals(app.activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(TestServer.received("reportAbuse.php/abuse"));

        app.type(R.id.emailId, "asha@example.com");
        app.click(R.id.btn_send);
        toast(app, R.string.report_abuse);
        app.waitFor("leaving the form", () -> !(app.shown() instanceof Screen_14));
        // message() finds the server's record by kind and text. The typed email was stored with
        // it.
        assertEquals("asha@example.com", message("report", "Recording shared without permission").get("email"));

        app.menu("screen_id", "506");   // the draft is kept: the same report again is refused by the server
        app.waitFor("the report form", () -> app.shown() instanceof Screen_14);
        // The kept draft is sent again unchanged. The server refuses it, and the wait dialog must
        // close while the form stays open.
        Dialog wait = sendAndWait(app, R.id.btn_send);
        app.waitFor("the wait dialog to close", () -> !wait.isShowing());
        toast(app, R.string.request_failed);
        assertTrue(app.shown() instanceof Screen_14);
    }

    @Test
    public void feedbackRefusesANameWithDigitsThenIsSent() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("screen_id", "505");
        app.waitFor("the feedback form", () -> app.shown() instanceof Screen_16);
        app.type(R.id.edt_name, "R2D2");
        app.type(R.id.edt_title, "Evening batch");
        app.type(R.id.edt_message, "Please add a batch at 7 pm");
        app.click(R.id.btn_send);
        // A name containing digits is refused on the device with name_invalid, before any request.
        assertEquals(app.activity.getString(R.string.name_invalid), ShadowToast.getTextOfLatestToast());

        app.type(R.id.edt_name, "Meera Iyer");
        app.click(R.id.btn_send);
        toast(app, R.string.feedback_sent);
        assertEquals("Evening batch", message("feedback", "Please add a batch at 7 pm").get("title"));

        app.menu("screen_id", "505");   // the same feedback again is refused by the server
        // Also waits for the name field to exist on the new form before typing into it.
        app.waitFor("the feedback form", () -> app.shown() instanceof Screen_16 && app.activity.findViewById(R.id.edt_name) != null);
        app.type(R.id.edt_name, "Meera Iyer");
        app.type(R.id.edt_title, "Evening batch");
        // All three fields are typed again, so the server sees exactly the earlier feedback and
        // refuses it as a repeat.
        app.type(R.id.edt_message, "Please add a batch at 7 pm");
        Dialog wait = sendAndWait(app, R.id.btn_send);
        toast(app, R.string.request_failed);
        assertFalse(wait.isShowing());
        assertTrue(app.shown() instanceof Screen_16);
    }

    @Test
    public void contactShowsTheAuthorsPhoneRefusesAShortPhoneThenIsSent() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("screen_id", "504");
        // The form's description carries the author's phone number as served by the server.
        app.waitFor("the author's phone", () -> app.shown() instanceof Screen_19
                && app.text(R.id.description).contains("9822012345"));
        app.type(R.id.edt_name, "Ravi Kumar");
        app.type(R.id.email_edt, "ravi@example.com");
        app.type(R.id.phone_edt, "98220");
        app.type(R.id.edt_message, "Do you teach the sarangi?");
        app.click(R.id.btn_send);
        // A five-digit phone is refused. The ten-digit one below is accepted and recorded by the
        // server.
        assertEquals(app.activity.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());

        app.type(R.id.phone_edt, "9876543210");
        app.click(R.id.btn_send);
        toast(app, R.string.contacting);
        assertEquals("9876543210", message("contact", "Do you teach the sarangi?").get("phone"));
    }

    @Test
    public void toolbarSearchListsMatchingComponentsPagesOnAndSearchesAgain() throws Exception {
        AppDriver app = AppDriver.start();
        SearchView search = AppDriver.find(app.activity.toolbar, SearchView.class);
        // setIconified(false) expands the search view. setQuery with submit true then fires the
        // query listener as pressing search would.
        search.setIconified(false);
        search.setQuery("sargam drill", true);
        app.waitFor("the first results", () -> app.shown() instanceof Screen_17 && app.find("Sargam drill 1") != null);
        // Drill 12 is on the second page, so scrolling to it must send the search with offset 10.
        app.scrollTap("Sargam drill 12");   // on the second page (offset 10)
        assertTrue(TestServer.received("searchScreen.php/search", "searchItem", "sargam drill", "offset", "10"));

        search.setQuery("breathing", true);
        // A new query replaces the old results instead of appending to them.
        app.waitFor("the new results", () -> app.find("Breathing") != null && app.find("Sargam drill 1") == null);
        // Exactly one item decoration after two searches shows the list does not add another
        // decoration per search.
        assertEquals(1, ((RecyclerView) app.shown().getView().findViewById(R.id.listView)).getItemDecorationCount());
    }

    @Test
    public void dynamicFormUploadsThePickedFileAndSendsTheFieldsWithItsName() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Practice Room");
        app.tap("Student Enquiry");
        app.waitFor("the form", () -> app.shown() instanceof Screen_21 && app.find("Browse") != null);
        app.type(R.id.form_value, "Meera Iyer");
        // Granting storage access first lets Browse start the file picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.tap("Browse");
        ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        File file = new File(app.activity.getCacheDir(), "yaman-alap.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        // Hands back the 3000-byte cache file's path as the picker's result extra. The server's
        // upload record must then report size 3000.
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(FilePickerActivity.EXTRA_FILE_PATH, file.getPath()));
        app.waitFor("the uploaded file's name", () -> app.find("yaman-alap.mp3") != null);
        assertEquals(3000L, upload("yaman-alap.mp3").get("size"));
        for (String video : new String[] {"bandish.mp4", "tarana.flv"}) {   // a video field takes mp4 and flv
            app.scrollTap("Browse videos");
            pick = shadowOf(app.activity).getNextStartedActivityForResult();
            File clip = new File(app.activity.getCacheDir(), video);
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[2000]);
            }
            // Video picks return the file as a URI in the intent's data, not as the path extra.
            // Each file is 2000 bytes.
            shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip)));
            app.waitFor("the uploaded video's name", () -> app.find(video) != null);
            assertEquals(2000L, upload(video).get("size"));
        }

        app.tap("Send enquiry");
        toast(app, R.string.form_submitted);
        // The last submitted form's form_data is keyed by field id. The text field holds the typed
        // name, and the file field holds the uploaded file's name.
        Map<String, Object> form = StubServer.Json.object(last(TestServer.get().forms).get("form_data"));
        assertEquals("Meera Iyer", StubServer.Json.object(form.get("40301")).get("value"));
        assertEquals("yaman-alap.mp3", StubServer.Json.object(form.get("40302")).get("value"));
    }

    @Test
    public void aFormTheServerRefusesStaysOpenAndClosesItsWaitDialog() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Practice Room");
        app.tap("Student Enquiry");
        // The required name is left empty, so the server refuses the submission with
        // network_issue, and the form must stay open with its wait dialog closed.
        Dialog wait = sendAndWait(app, "Send enquiry");   // the required name is empty
        toast(app, R.string.network_issue);
        assertFalse(wait.isShowing());
        assertTrue(app.shown() instanceof Screen_21);
    }

    @Test
    public void chatOpensWithTheComponentsKeyAndTitleAndKeepsMessagesAndPicturesOverARecreation() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Practice Room");
        app.tap("Ask a Teacher");
        app.waitFor("the chat to start", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        // The chat opens as a new activity whose intent carries the component's chat key and the
        // screen's title.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("riyaz-teachers", intent.getStringExtra("ZOPIM_KEY"));
        assertEquals("Ask a Teacher", intent.getStringExtra("SCREEN_NAME"));

        // Builds the chat activity from that intent, as the system would when starting it.
        ActivityController<ZopimActivity> chat = Robolectric.buildActivity(ZopimActivity.class, intent).setup();
        ((EditText) chat.get().findViewById(R.id.chat_input)).setText("Namaste, is there a class today?");
        chat.get().findViewById(R.id.chat_send_btn).performClick();
        // The gallery button starts a pick for a result. Returning the 100-byte image's URI adds
        // it as a picture message.
        chat.get().findViewById(R.id.chat_gallery_btn).performClick();
        File picture = new File(chat.get().getCacheDir(), "tanpura.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[100]);
        }
        ShadowActivity.IntentForResult pick = shadowOf(chat.get()).getNextStartedActivityForResult();
        shadowOf(chat.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // recreate() destroys and rebuilds the activity. Both messages must still be listed
        // afterwards, with the text message first.
        chat.recreate();
        ShadowLooper.idleMainLooper();
        RecyclerView messages = (RecyclerView) chat.get().findViewById(R.id.chat_recycler);
        assertEquals(2, messages.getAdapter().getItemCount());   // the message and the picture
        assertEquals("Namaste, is there a class today?", ((TextView) messages.getChildAt(0)).getText().toString());
        chat.get().onBackPressed();
    }

    @Test
    public void scannerDecodesACameraFrameAndShowsTheTextNoAppOpens() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Practice Room");
        app.tap("Scan a Code");
        app.waitFor("the scanner", () -> app.shown() instanceof Screen_23);
        scan(app, "Riyaz TV ticket 42");
        // Plain text opens no app, so a dialog shows the decoded text. The scanner screen is then
        // left.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Riyaz TV ticket 42", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        app.waitFor("leaving the scanner", () -> !(app.shown() instanceof Screen_23));
    }

    @Test
    public void aScannedAddressOpensInTheAppThatViewsIt() throws Exception {
        AppDriver app = AppDriver.start();
        String address = "https://riyaz.example/tickets/42";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.View";
        // Registers a fake viewer for ACTION_VIEW on the address, so the package manager resolves
        // it. The scan must then start that activity with its package set.
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), browser);
        app.scrollTap("Practice Room");
        app.tap("Scan a Code");
        app.waitFor("the scanner", () -> app.shown() instanceof Screen_23);
        scan(app, address);
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(address, opened.getDataString());
        assertEquals("com.example.browser", opened.getPackage());
    }

    // ---- helpers ----

    /** Taps the button and returns the wait dialog it shows. */
    private static Dialog sendAndWait(AppDriver app, int id) {
        // Reads the latest dialog right after the click, so it is the wait dialog this submit
        // opened.
        app.click(id);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog sendAndWait(AppDriver app, String button) throws Exception {
        app.tap(button);
        return ShadowDialog.getLatestDialog();
    }

    private static void toast(AppDriver app, int stringId) throws Exception {
        String text = app.activity.getString(stringId);
        // Waits instead of asserting, because the toast follows the server's reply and arrives on
        // a later looper turn.
        app.waitFor("the toast '" + text + "'", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, Object> message(String kind, String text) throws Exception {
        // Holds the server's lock while scanning its list, the same lock the tests take when they
        // touch its data.
        synchronized (TestServer.get()) {
            for (Map<String, Object> message : TestServer.get().messages) {
                if (kind.equals(message.get("kind")) && text.equals(message.get("message"))) {
                    return message;
                }
            }
        }
        // No match fails the test, naming the kind and text that were expected.
        throw new AssertionError("the server got no " + kind + " '" + text + "'");
    }

    private static Map<String, Object> upload(String name) throws Exception {
        synchronized (TestServer.get()) {
            for (Map<String, Object> upload : TestServer.get().uploads) {
                if (name.equals(upload.get("filename"))) {
                    return upload;
                }
            }
        }
        throw new AssertionError("no upload " + name);
    }

    private static Map<String, Object> last(java.util.List<Map<String, Object>> list) throws Exception {
        synchronized (TestServer.get()) {
            // Throws if the server has recorded no forms.
            return list.get(list.size() - 1);
        }
    }

    /** Hands the scanner a frame of the back camera (turned a quarter) showing the QR code of the text in its middle. */
    private static void scan(AppDriver app, String text) throws Exception {
        ZXingScannerView scanner = (ZXingScannerView) app.shown().getView();
        // The scanner's second child is the viewfinder. It must be laid out before the view's size
        // can be used.
        app.waitFor("the viewfinder", () -> scanner.getChildCount() == 2 && scanner.getChildAt(1).getWidth() > 0);
        // The view's height becomes the frame width and its width the frame height, because the
        // back camera is turned a quarter. For example, a 720x1280 view gives a 1280x720 frame.
        int width = scanner.getHeight(), height = scanner.getWidth(), side = 160;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The frame is NV21: a full luminance plane of width*height bytes, then half that again
        // for colour, so 1280x720 takes 1382400 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Everything starts white (255). Only the luminance plane then gets the code, with black
        // modules as 0.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Centres the 160-pixel code. In a 1280x720 frame it starts at column (1280-160)/2
                // = 560 and row (720-160)/2 = 280.
                frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers camera 0 with this info, so Camera.open() returns a back camera turned 90
        // degrees and the scanner rotates the frame back upright.
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size tells the scanner how to read the buffer. It must match the frame's
        // width and height.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
        camera.release();
        // Runs the decoded result the scanner posted back to the main thread, so the dialog or
        // opened app is in place for the caller.
        ShadowLooper.idleMainLooper();
    }
}
