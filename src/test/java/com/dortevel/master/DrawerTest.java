/*
 * Drives MainActivity through AppDriver to test the drawer menu, email and Facebook login,
 * sign-up, password reset and a login-gated start against the shared StubServer. Each test opens a
 * screen with app.menu, keyed by a menu field and value, then polls with waitFor until a condition
 * on the shown fragment holds. It then checks toasts, field errors, stored preferences, or the
 * server's users map, which is the server's own data, so changes the app causes are visible there.
 * Tests that change a route or the framework settings put them back in a finally block, because
 * TestServer.get() hands every test the same server.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.view.View;

import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.Screen_1_updated;
import catalog.utils.Utility;

import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.fragment.screen.EmailVerificationFragment;
import com.dortevel.master.fragment.screen.ForgetPasswordFragment;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.Screen_14;
import com.dortevel.master.fragment.screen.Screen_16;
import com.dortevel.master.fragment.screen.Screen_19;
import com.dortevel.master.fragment.screen.SignUpFragment;
import com.dortevel.master.global.AppGlobals;
import com.facebook.AccessToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.instappy.riyaz.tv.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The drawer menu, email and Facebook login, sign-up, forgotten password, a login-gated app. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void noFacebookSession() {
        // Clears any token an earlier test left behind, so each test starts with no Facebook
        // session and the first Facebook sign-in attempt fails.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        AppDriver app = AppDriver.start();
        // Each menu call opens the drawer entry whose named field has the given value. Every wait
        // below checks the fragment class and, where it matters, the toolbar title.
        app.menu("screen_id", "500");
        app.waitFor("the linked screen", () -> app.find("Weekly riyaz plan") != null);
        app.menu("catlaogue_tag", "Home");
        // A catalogue tag of Home opens the BasicScreen with screen id 1, not a catalogue
        // fragment.
        app.waitFor("the home screen", () -> app.shown() instanceof BasicScreen && ((BasicScreen) app.shown()).screenId == 1);
        app.menu("screen_id", "504");
        app.waitFor("Contact Us", () -> app.shown() instanceof Screen_19 && app.title().equals("Contact Us"));
        // Opened from the drawer, Contact Us is a top-level screen, so the toolbar button still
        // toggles the drawer instead of going back.
        assertFalse(backEnabled(app));
        app.menu("screen_id", "505");
        app.waitFor("Feedback", () -> app.shown() instanceof Screen_16 && app.title().equals("Help & Feedback"));
        app.menu("screen_id", "506");
        app.waitFor("Report Misconduct", () -> app.shown() instanceof Screen_14 && app.title().equals("Report Misconduct"));
        app.menu("is_link_to_catalogue", "1");
        app.waitFor("the catalogue home", () -> app.shown() instanceof Screen_1_updated);
        app.menu("catlaogue_tag", "Login_Fragment");
        app.waitFor("the login screen", () -> app.shown() instanceof Login_Fragment);
    }

    @Test
    public void cartAsksForLoginAndOpensAfterIt() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "CartFragment");
        app.waitFor("the login screen", () -> app.shown() instanceof Login_Fragment);
        // Opening the cart while logged out redirects to the login screen and shows the login_msg
        // toast.
        assertEquals(app.activity.getString(R.string.login_msg), ShadowToast.getTextOfLatestToast());
        app.login("asha@example.com", "riyaz123");
        app.waitFor("the cart", () -> app.shown() instanceof CartFragment);
        // After login, the app has copied the account's name, email and auth token, and the number
        // of items in its cart, into its own preferences.
        SharedPreferences prefs = Utility.getAppPreferences(app.activity);
        Map<String, Object> asha = TestServer.get().users.get("asha@example.com");
        assertEquals("Asha Rao", prefs.getString("name", ""));
        assertEquals("asha@example.com", prefs.getString("email", ""));
        assertEquals(asha.get("auth_token"), AppGlobals.getInstance().preferences.getAuthToken());
        // A user with no cart list must give a stored count of 0. The default of -1 exposes a
        // count that was never written.
        assertEquals(asha.get("cart") instanceof List ? ((List<?>) asha.get("cart")).size() : 0, prefs.getInt("CART_COUNT", -1));
    }

    @Test
    public void loginFollowsTheServersMethodsAndRefusesBadInput() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "Login_Fragment");
        // The three bad inputs are rejected on the field wrappers before any request. First comes
        // an empty email, then one without a domain, then an empty password with a valid email.
        app.login("", "x");
        assertEquals(app.activity.getString(R.string.email_empty), app.error(R.id.email_wrapper));
        app.login("asha@", "x");
        assertEquals(app.activity.getString(R.string.email_invalid), app.error(R.id.email_wrapper));
        app.login("asha@example.com", "");
        assertEquals(app.activity.getString(R.string.password_empty), app.error(R.id.password_wrapper));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.facebook_container).getVisibility());
        Object logo = ((SimpleDraweeView) app.activity.findViewById(R.id.logo)).getController();
        // The logo URL is the server's base URL plus images/login-logo.png. The controller itself
        // is the assertion message, so a mismatch shows what was loaded instead.
        assertTrue(String.valueOf(logo), String.valueOf(logo).contains(TestServer.get().url() + "images/login-logo.png"));
        assertEquals("Log in to keep your cart and orders", app.text(R.id.description));
        app.login("asha@example.com", "wrong-password");
        // The login button is disabled while the request runs, so its re-enabling marks the
        // server's refusal as handled. Only then is the latest toast the server's message.
        app.waitFor("the server's answer", () -> app.activity.findViewById(R.id.login).isEnabled());
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.shown() instanceof Login_Fragment);
    }

    @Test
    public void aFailedLogoRequestIsNoFailedLogin() throws Exception {
        StubServer server = TestServer.get();
        // Keeps the logo route's handler so the finally block can restore it for the tests that
        // follow.
        Function<StubServer.Request, Object> logo = server.handler("getAppLogo.php/getapplogo");
        server.route("getAppLogo.php/getapplogo", null);   // unknown route: HTTP 404
        try {
            AppDriver app = AppDriver.start();
            app.menu("catlaogue_tag", "Login_Fragment");
            app.waitFor("the logo request", () -> app.shown() instanceof Login_Fragment && TestServer.received("getAppLogo.php/getapplogo"));
            // The progress view going GONE marks the failed logo request as finished. The check is
            // that this failure does not show the login-failure toast.
            app.waitFor("its failure", () -> app.activity.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertNotEquals("Login failed", ShadowToast.getTextOfLatestToast());
        } finally {
            server.route("getAppLogo.php/getapplogo", logo);
        }
    }

    @Test
    public void facebookLoginRegistersTheFacebookUser() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "Login_Fragment");
        app.waitFor("the Facebook button", () -> app.activity.findViewById(R.id.facebook_container).getVisibility() == View.VISIBLE);
        View facebook = app.activity.findViewById(R.id.fb_login);
        facebook.performClick();
        // The button disables itself as soon as it is clicked. With no current token the sign-in
        // fails and the button comes back enabled.
        assertFalse(facebook.isEnabled());
        app.waitFor("the failed sign-in to end", facebook::isEnabled);
        Map<String, String> account = new HashMap<>();
        account.put("name", "Ravi Kumar");
        account.put("email", "asha@example.com");   // another customer's: the server refuses the registration
        account.put("gender", "male");
        AccessToken.setCurrentAccessToken(new AccessToken("4711", account));
        facebook.performClick();
        // The wait needs both conditions. The button alone is enabled again before any request, so
        // the register call must also have reached the server.
        app.waitFor("the refused registration", () -> facebook.isEnabled() && TestServer.received("customer.php/customerregister"));
        assertEquals("This email address is already registered.", ShadowToast.getTextOfLatestToast());
        account.put("email", "ravi@example.com");
        // The same token id with an unused email lets the registration succeed. The flow then ends
        // on the cart screen.
        AccessToken.setCurrentAccessToken(new AccessToken("4711", account));
        facebook.performClick();
        app.waitFor("the cart after the sign-in", () -> app.shown() instanceof CartFragment);
        Map<String, Object> ravi = TestServer.get().users.get("ravi@example.com");
        assertEquals("Ravi Kumar", ravi.get("name"));
        // The server keeps the token id as the user's uuid. The app stores the gender male as 0 in
        // its preferences, with -1 marking a missing value.
        assertEquals("4711", ravi.get("uuid"));
        assertEquals(ravi.get("auth_token"), AppGlobals.getInstance().preferences.getAuthToken());
        assertEquals(0, Utility.getAppPreferences(app.activity).getInt("gender", -1));
    }

    @Test
    public void signUpChecksItsFieldsInOrderThenRegistersAndVerifies() throws Exception {
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "Login_Fragment");
        app.tap(app.activity.getString(R.string.login_sign_up_button));
        app.waitFor("the sign-up screen", () -> app.shown() instanceof SignUpFragment);
        assertEquals("Signup", app.title());
        // Sign-up is pushed from the login screen, so unlike Contact Us the toolbar button goes
        // back.
        assertTrue(backEnabled(app));
        // The expected errors show the fields are checked in order, each check stopping the
        // submit. A name with a digit fails first, then a five-digit phone while the passwords are
        // still empty, then two different passwords.
        signUp(app, "R2", "", "", "", "");
        assertEquals(app.activity.getString(R.string.name_invalid), app.error(R.id.name_wrapper));
        signUp(app, "Meera Iyer", "meera@example.com", "98765", "", "");
        assertEquals(app.activity.getString(R.string.phone_invalid), app.error(R.id.phone_wrapper));
        signUp(app, "Meera Iyer", "meera@example.com", "9876501234", "secret1", "secret2");
        assertEquals(app.activity.getString(R.string.pass_not_matching), app.error(R.id.confirm_password_wrapper));
        signUp(app, "Meera Iyer", "meera@example.com", "9876501234", "secret1", "secret1");
        // Registration succeeds and leads to the verification screen.
        app.waitFor("the verification screen", () -> app.shown() instanceof EmailVerificationFragment && app.title().equals("Verify Email"));
        Map<String, Object> meera = TestServer.get().users.get("meera@example.com");
        // The new user stays unverified until the OTP the server stored for it is entered.
        assertEquals(false, meera.get("verified"));
        app.type(R.id.email, "meera@example.com");
        // The OTP is read from the server's own user map, because the app never shows it.
        app.type(R.id.otp, String.valueOf(meera.get("otp")));
        app.click(R.id.verify);
        // The map is the server's live entry, so this wait sees the server flip verified to true.
        app.waitFor("the verification", () -> Boolean.TRUE.equals(meera.get("verified")));
        app.waitFor("the login screen again", () -> app.shown() instanceof Login_Fragment && app.title().equals("Login"));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheMailedCode() throws Exception {
        Map<String, Object> dev = new LinkedHashMap<>();
        dev.put("name", "Dev Patel");
        dev.put("email", "dev@example.com");
        dev.put("password", "oldpass1");
        dev.put("verified", true);
        StubServer server = TestServer.get();
        // Seeds a verified user straight into the server's users map, holding the server's lock as
        // the other tests do when they touch its data.
        synchronized (server) {
            server.users.put("dev@example.com", dev);
        }
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "Login_Fragment");
        app.tap(app.activity.getString(R.string.login_forgot_password));
        app.waitFor("the password screen", () -> app.shown() instanceof ForgetPasswordFragment);
        app.type(R.id.email, "dev@example.com");
        app.click(R.id.submit);
        app.waitFor("the code field", () -> app.activity.findViewById(R.id.change_password_container).getVisibility() == View.VISIBLE);
        // reset_code exists only after the first submit above, when the server writes it into this
        // same map. The second submit sends it with the new password.
        app.type(R.id.otp, String.valueOf(dev.get("reset_code")));
        app.type(R.id.new_password, "newpass1");
        app.click(R.id.submit);
        app.waitFor("the login screen again", () -> app.shown() instanceof Login_Fragment);
        assertEquals("newpass1", dev.get("password"));
    }

    @Test
    public void aLoginGatedAppOpensAfterLogin() throws Exception {
        // Sets login_state to 1 in the framework settings the server hands out. The launch below
        // must then stop at the login screen before home.
        Map<String, Object> settings = StubServer.Json.object(StubServer.Json.object(TestServer.get().data.get("framework")).get("settings"));
        settings.put("login_state", 1L);
        try {
            AppDriver app = AppDriver.launch();
            app.waitFor("the login screen", () -> app.shown() instanceof Login_Fragment);
            app.login("asha@example.com", "riyaz123");
            app.waitFor("the home screen", () -> app.shown() instanceof BasicScreen && ((BasicScreen) app.shown()).screenId == 1);
            // Once the user has logged in, the stored login state reads 0.
            assertEquals(0, AppGlobals.getInstance().preferences.getLoginState());
        } finally {
            // Puts the setting back to 0, so later launches in the run are not gated.
            settings.put("login_state", 0L);
        }
    }

    /** The toolbar's button goes back (not the drawer). */
    private static boolean backEnabled(AppDriver app) {
        // Masks one flag out of the display-options bitmask. Any other option set on the bar does
        // not affect the result.
        return (app.activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * Types into all five fields, even with empty values, so text left from an earlier attempt is
     * overwritten before sign_up is clicked.
     */
    private static void signUp(AppDriver app, String name, String email, String phone, String password, String confirm) {
        app.type(R.id.name, name);
        app.type(R.id.email, email);
        app.type(R.id.phone, phone);
        app.type(R.id.password, password);
        app.type(R.id.confirm_password, confirm);
        app.click(R.id.sign_up);
    }
}
