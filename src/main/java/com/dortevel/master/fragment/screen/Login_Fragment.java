/*
 * Runs the login screen: it builds the form, checks email and password input, starts either an
 * email login or a Facebook login, and on the server's reply stores session data and moves to the
 * next screen. Each view creation rereads the caller's arguments and asks the server for login app
 * details. That reply is cached in preferences, and setScreen uses it to show the email and/or
 * Facebook sections, the logo and the description. Email login goes click → ApiRequests.login, and
 * Facebook login goes click → FacebookHelper → onloginsuccess → Graph "me" request → registerUser.
 * Both replies arrive through the AppRequest callbacks keyed by RequestParam, and the LOGIN_TYPE
 * preference written at click time ("1" email, "0" Facebook) tells the REGISTER branch which path
 * it is on.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.RatingByUser;
import catalog.ui.fragment.Screen_1_updated;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.facebook.FacebookHelper;
import catalog.listener.FacebookResponseUpdate;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Login screen. The user signs in either with email address and password
 * or through Facebook, depending on the login methods configured for the app.
 */

public class Login_Fragment extends CommonMergeFragment implements AppRequest, FacebookResponseUpdate {

    /**
     * Shared instance handed out by getInstance and passed as the listener to every request and to
     * FacebookHelper. It is created lazily and never reset here, so values in the fields below
     * stay on it between visits to the screen.
     */
    private static Login_Fragment instance = null;
    View rootView;
    /**
     * Facebook profile values filled by the Graph callback in onloginsuccess, saved to preferences
     * and sent with the registration request.
     */
    private String gender;
    private String id;
    private String name;
    private String userEmail;
    /**
     * Product details taken from the arguments and forwarded to the rating screen when
     * fromFragment is 4.
     */
    private String productId, productImage, productTitle;
    LinearLayout default_login_container;
    Button btn_login,btn_sign_up;
    TextView fb_icon,description,txtForgotPass;
    FrameLayout fb_login,optional;
    private String userEmailForChangePassword = null;
    private AlertDialog alertDialog = null;
    TextInputLayout email_wrapper,password_wrapper;
    RelativeLayout emailLogin_container,fbLogin_container;
    /**
     * Wait dialog built in onRequestStarted for LOGIN and REGISTER requests and hidden when the
     * request completes or fails. The logo request uses the inline progress view instead.
     */
    AppCompatDialog appCompatDialog;
    private LinearLayout progress;
    SimpleDraweeView logo;

    EditText email_edt; // Email address text box.
    EditText password_edt; // Password text box.

    /**
     * Routing code read after a successful login: 0 and 1 go to the cart (1 also passes the cart
     * bean), 3 goes to Screen_1_updated with cart bean and position stored in preferences, 4 goes
     * to the rating screen, and any other value goes to Screen_1_updated.
     */
    private int fromFragment; // Which fragment came to the login fragment.
    /**
     * Category position from the "POSITION" argument, written to preferences only for routing code
     * 3.
     */
    private int categoryPosition;
    /**
     * Cart bean from the arguments. It is handed to the cart screen for code 1, or stored as Gson
     * JSON in preferences for code 3.
     */
    private Cart_Bean cartBean;


    /**
     * Lazily creates the shared instance with no synchronization, so it relies on being called
     * from one thread, the UI thread here.
     */
    public static Login_Fragment getInstance() {
        if (instance == null) {
            instance = new Login_Fragment();
        }
        return instance;
    }

    /**
     * Reads arguments, binds views, wires the validation and click listeners, then requests the
     * login app details whose reply drives setScreen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.login_fragment, container, false);
        // Arguments are reread on every view creation and overwrite what the shared instance held.
        // Missing keys give 0 for the ints and null for the strings and the parcelable, so a
        // bundle without FROM_FRAGMENT routes as code 0.
        if(getArguments()!=null){
            Bundle bundle = getArguments();
            fromFragment = bundle.getInt("FROM_FRAGMENT");
            cartBean = bundle.getParcelable("cartBean");
            categoryPosition = bundle.getInt("POSITION");
            productId = bundle.getString("productId");
            productImage = bundle.getString("productImage");
            productTitle = bundle.getString("productTitle");
        }

        email_wrapper = (TextInputLayout)rootView.findViewById(R.id.email_wrapper);
        email_wrapper.setHintAnimationEnabled(true);
        email_wrapper.setHint(getResources().getString(R.string.email_address));

        password_wrapper = (TextInputLayout)rootView.findViewById(R.id.password_wrapper);
        password_wrapper.setHintAnimationEnabled(true);
        password_wrapper.setHint(getResources().getString(R.string.pass));

        emailLogin_container = (RelativeLayout)rootView.findViewById(R.id.login_container);
        fbLogin_container = (RelativeLayout)rootView.findViewById(R.id.facebook_container);
        progress = (LinearLayout)rootView.findViewById(R.id.progress);
        // Hidden until onRequestStarted shows it for the logo request.
        progress.setVisibility(View.GONE);

        logo = (SimpleDraweeView) rootView.findViewById(R.id.logo);
        // Stays hidden unless the cached app details carry a non-empty logo_url.
        logo.setVisibility(View.GONE);
        // Email address field.
        email_edt = (EditText) rootView.findViewById(R.id.email);
        // Password field.
        password_edt = (EditText) rootView.findViewById(R.id.password);

        txtForgotPass = (TextView)rootView.findViewById(R.id.forgetPass);
        description = (TextView)rootView.findViewById(R.id.description);
        // default login container that holds login button and signup button.
        default_login_container = (LinearLayout) rootView.findViewById(R.id.btn_container);
        optional = (FrameLayout)rootView.findViewById(R.id.frame);

        // Facebook login button container.
        fb_login = (FrameLayout) rootView.findViewById(R.id.fb_login);
        // Re-enabled on each view creation because a Facebook click disables it until a callback
        // turns it back on.
        fb_login.setEnabled(true);


        btn_login = (Button) rootView.findViewById(R.id.login);

        btn_sign_up = (Button) rootView.findViewById(R.id.sign_up);

        fb_icon = (TextView)rootView.findViewById(R.id.fb_icon);
        fb_icon.setTypeface(AppGlobals.getInstance().fonts.getIconTypeface());


        // Any error set by validation is cleared as soon as the user edits the email, so a stale
        // message does not stay under corrected text.
        email_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(email_wrapper.getError() != null) {
                    email_wrapper.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same clearing for the password field's error.
        password_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(password_wrapper.getError() != null) {
                    password_wrapper.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * Login button click listener.
         */
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login type "1" marks an email login. It is written before validation runs, and
                // the REGISTER branch reads it back later.
                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity.getApplicationContext()).edit().putString("LOGIN_TYPE", "1").apply();

                String email= email_edt.getText().toString();
                String pass= password_edt.getText().toString();



                // null validation for email.
                if (email.isEmpty()) {
                    email_wrapper.setError(getString(R.string.email_empty));
                }else if(!Utility.isValidEmail(email)){
                    // The checks run in order and stop at the first failure. For example, with
                    // both fields empty only the email error appears, and the password is checked
                    // only once the email passes.
                    email_wrapper.setError(getResources().getString(R.string.email_invalid));
                } else if (pass.isEmpty()) {
                    password_wrapper.setError(getResources().getString(R.string.password_empty));
                } else {
                    // Checking the network connectivity to the device.
                    if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                        // The shared instance is the listener, so start, completion and failure of
                        // this LOGIN request arrive in the three callbacks below.
                        ApiRequests.getInstance().login(AppGlobals.getInstance().mainActivity, getInstance(),
                                Constants.RequestParam.LOGIN, email, pass);
                        // Disabled to block repeat submits. It is enabled again by onRequestFailed
                        // or by a non-success LOGIN reply.
                        btn_login.setEnabled(false);
                    } else {
                        Utility.displayToastMessage(R.string.no_internet_alert);
                    }
                }
            }
        });

        /**
         * Sign-up button click listener.
         */
        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title and flag are set directly on the new fragment before the main activity
                // shows it.
                SignUpFragment signUpFragment = new SignUpFragment();
                signUpFragment.title = "Signup";
                signUpFragment.flag = 2;
                AppGlobals.getInstance().mainActivity.showFragment(signUpFragment);
            }
        });

        txtForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the password recovery screen.
                ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
                forgetPasswordFragment.title = "Forgot Password";
                forgetPasswordFragment.flag = 2;
                AppGlobals.getInstance().mainActivity.showFragment(forgetPasswordFragment);
            }
        });

        /**
         * Facebook login button click listener.
         */
        fb_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String applicationId = "";

                // The Facebook app id comes from a different string resource when the package name
                // equals one particular package, compared case-insensitively. Otherwise it comes
                // from the fbid resource.
                if(AppGlobals.getInstance().mainActivity.getPackageName().equalsIgnoreCase("com.dortevel.wizard")){
                    applicationId = getString(R.string.app_idfb);
                }else{
                    applicationId = getResources().getString(R.string.fbid);
                }


                // An empty id stops the flow with a toast, and the button stays enabled.
                if(applicationId.isEmpty()){
                    Toast.makeText(getActivity(),"FB app id is empty",Toast.LENGTH_SHORT).show();
                }else {
                    if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {

                        // Stays disabled until onloginerror, onlogincancel, a failed request or a
                        // failed REGISTER reply enables it again.
                        fb_login.setEnabled(false);

                        // The previous helper is cleared first so the getInstance call below
                        // builds a new helper given this fragment's shared instance as its
                        // FacebookResponseUpdate listener.
                        FacebookHelper.clearInstance();

                        // storing login type.
                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity.getApplicationContext()).edit().putString("LOGIN_TYPE", "0").apply();
                        FacebookHelper.getInstance(AppGlobals.getInstance().mainActivity, getInstance());
                    } else {
                        Utility.displayToastMessage(R.string.no_internet_alert);
                    }
                }
            }
        });

        // App details are requested on every view creation and handled in the GET_LOGIN_LOGO
        // branch. Without a network setScreen is not called, so the sections stay as the layout
        // defines them.
        if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
            ApiRequests.getInstance().getLoginAppLogo(AppGlobals.getInstance().mainActivity, getInstance(), Constants.RequestParam.GET_LOGIN_LOGO);
        } else {
            Toast.makeText(AppGlobals.getInstance().mainActivity, R.string.network_issue, Toast.LENGTH_SHORT).show();
        }


        return rootView;
    }

    /**
     * Reads the cached app details JSON and shows each login section named in login_method,
     * matched case-insensitively. An empty cache does nothing. A parse error, such as a missing
     * login_method array, is swallowed; since that array is read before any view changes, the
     * screen is then left untouched.
     */
    private void setScreen() {

        try {
            String json = AppGlobals.getInstance().preferences.getLoginAppDetails();

            if(!json.isEmpty()) {
                JSONObject object = new JSONObject(json);
                JSONArray methodArray = object.getJSONArray("login_method");

                String instruction = object.optString("description");
                String logoUrl = object.optString("logo_url");

                for(int i = 0;i < methodArray.length();i++){

                    String method = methodArray.getString(i);

                    if(method.equalsIgnoreCase("email")){
                        emailLogin_container.setVisibility(View.VISIBLE);
                    }
                    if(method.equalsIgnoreCase("facebook")){
                        fbLogin_container.setVisibility(View.VISIBLE);

                        // The optional frame is hidden only when Facebook is the sole method. For
                        // example, ["facebook"] shows the Facebook section and hides the frame,
                        // while ["email","facebook"] shows both sections and keeps the frame.
                        if(methodArray.length() == 1){
                            optional.setVisibility(View.GONE);
                        }
                    }
                }

                if(!logoUrl.isEmpty()) {
                    logo.setVisibility(View.VISIBLE);
                    logo.setImageURI(Uri.parse(logoUrl));
                }
                // optString gives "" for a missing description, which clears the text.
                description.setText(instruction);
            }
        }catch(Exception e){

        }


    }

    /**
     * Whole-string match against Android's built-in email pattern.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Facebook share error listener.
     * @param error
     */
    @Override
    public void onshareerror(FacebookException error) {

    }

    /**
     * Facebook share success listener.
     * @param result
     */
    @Override
    public void onsharesuccess(Sharer.Result result) {

    }

    /**
     * Facebook share cancel listener.
     */
    @Override
    public void onsharecancel() {

    }

    /**
     * Facebook login error listener.
     * @param error
     */

    @Override
    public void onloginerror(FacebookException error) {
        // A failed Facebook login ends the session and drops the helper so the next click starts
        // fresh, re-enables the button and shows the SDK's error message.
        logoutFromFacebook();
        fb_login.setEnabled(true);
       Utility.displayToastMessage(error.getMessage());
    }

    /**
     * Facebook login success listener when user is logged in.
     * Then make call to api to get user info from his account through Graph API.
     * @param result
     */
    @Override
    public void onloginsuccess(LoginResult result) {
        Log.e("##result", result.toString());

        // Asks the Graph API for the signed-in user's profile with the login's access token. The
        // callback runs later and starts registration with the profile values.
        GraphRequest request = GraphRequest.newMeRequest(
                result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e("##GraphResponse", String.valueOf(object));
                        if (object != null) {
                            try {
                                // getString throws JSONException when a key is absent, so the
                                // first missing one of email, id or name ends this block. Gender
                                // is read in its own try, so its absence does not affect the
                                // others.
                                if (object.getString("email") != null) {
                                    userEmail = object.getString("email");
                                }
                                Log.e("##userEmail", userEmail);
                                id = object.getString("id");
                                Log.e("##id", id);
                                name = object.getString("name");
                                Log.e("##name", name);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (object.getString("gender") != null) {
                                    gender = object.getString("gender");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Profile values are stored and registration is sent only when a
                            // non-empty id was read.
                            if (id != null && !id.isEmpty()) {

                                AppGlobals.getInstance().preferences.putString("FB_ID",id);
                                AppGlobals.getInstance().preferences.putString("User_Name", name);
                                AppGlobals.getInstance().preferences.putString("user_email", userEmail);

                                // Register User to the server here
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("name", name).apply();
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("email", userEmail).apply();
                                // storing login type.
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("LOGIN_TYPE", "0").apply();
                                // Gender is stored as an int: "male" gives 0, "female" gives 1,
                                // and anything else gives -1. A null gender also gives -1 without
                                // throwing, because the string literal is the receiver of
                                // equalsIgnoreCase.
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("gender", "male".equalsIgnoreCase(gender) ? 0 : "female".equalsIgnoreCase(gender) ? 1 : -1).apply();

                                // The Facebook id is passed in two argument positions. The reply
                                // comes back to onRequestCompleted under REGISTER, where
                                // LOGIN_TYPE "0" selects the Facebook handling.
                                ApiRequests.getInstance().registerUser(AppGlobals.getInstance().mainActivity,
                                        getInstance(),
                                        Constants.RequestParam.REGISTER, name,
                                        userEmail, id,id,
                                        "1234568", gender,true);
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Graph fields requested for the callback above, which reads email, id, name and gender.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        // Returns at once, and onCompleted runs when the Graph reply arrives.
        request.executeAsync();
    }

    /**
     * Facebook login listener when user canceled.
     */
    @Override
    public void onlogincancel() {
        // Cancelling is handled like an error: the session is cleared, the button is enabled again
        // and a short toast is shown.
        logoutFromFacebook();
        fb_login.setEnabled(true);
        Toast.makeText(AppGlobals.getInstance().mainActivity,"Login cancel",Toast.LENGTH_SHORT).show();
    }

    // Clear the Facebook session if there is a login failure.
    public void logoutFromFacebook() {
        // initializing the facebook sdk.
        FacebookSdk.sdkInitialize(AppGlobals.getInstance().mainActivity.getApplicationContext());
        // Clear the Facebook session if there is a login failure.
        LoginManager.getInstance().logOut();
        // Dropping the helper makes the next Facebook click build a new one.
        FacebookHelper.clearInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the helper obtained with the same arguments used
        // at login, so results from the Facebook login flow can reach it.
        FacebookHelper facebookHelper = FacebookHelper.getInstance(AppGlobals.getInstance().mainActivity, getInstance());
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The logo request shows only the inline progress view. LOGIN and REGISTER show a
     * non-cancelable wait dialog whose message depends on the request. The isAdded check matters
     * because getResources throws on a fragment that is not attached.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        if(isAdded() && AppGlobals.getInstance().mainActivity != null) {
            if(param != Constants.RequestParam.GET_LOGIN_LOGO) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.getInstance().mainActivity);
                builder.setTitle(getResources().getString(R.string.pls_wait));

                if (param == Constants.RequestParam.REGISTER) {
                    builder.setMessage(getResources().getString(R.string.register));
                } else if (param == Constants.RequestParam.LOGIN) {
                    builder.setMessage(getResources().getString(R.string.login_message));
                }

                builder.setCancelable(false);
                appCompatDialog = builder.create();
                if (appCompatDialog != null && !appCompatDialog.isShowing()) {
                    appCompatDialog.show();
                }
            }else{
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides any wait dialog, then either caches app details for the logo request or parses the
     * LOGIN/REGISTER reply and routes on success. All of it is skipped when the fragment is
     * detached.
     */
    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {

        if(isAdded() && AppGlobals.getInstance().mainActivity != null) {
            if(appCompatDialog != null && appCompatDialog.isShowing()) {
                appCompatDialog.hide();
            }

            if(param == Constants.RequestParam.GET_LOGIN_LOGO){
                progress.setVisibility(View.GONE);

                // result stays null when the reply has no "response" object, because getJSONObject
                // throws and the exception is caught. Nothing is then cached.
                String result = null;
                try {
                    result = task.getJsonResponse().getJSONObject("response").optString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result != null && result.equalsIgnoreCase("success")) {
                    JSONObject jsonResponse = task.getJsonResponse();

                    // optString turns the app_details object into its JSON text, which setScreen
                    // parses back.
                    AppGlobals.getInstance().preferences.setLoginAppDetails(jsonResponse.optString("app_details"));

                    setScreen();
                }
            }else {
                // Gson maps the whole reply onto ResponseBean. A null JSON response becomes the
                // text "null", for which Gson returns null, and the check below skips it.
                ResponseBean baseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
                if (baseBean != null) {
                    ResponseDetail response = baseBean.getResponse();
                    if (param == Constants.RequestParam.REGISTER) {
                        // A successful registration is the final step of a Facebook login.
                        if (response.result.equalsIgnoreCase("success")) {
                            Utility.displayToastMessage("Login Successful");

                            InputMethodManager inputMethodManager = (InputMethodManager) AppGlobals.getInstance().mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                            // The stored auth token is replaced only by a non-empty one, so a
                            // reply without a token keeps the previous token.
                            if (response.auth_token != null && !response.auth_token.isEmpty())
                                AppGlobals.getInstance().preferences.setAuthToken(response.auth_token);


                            ScreenData screenData = baseBean.getScreen_data();

                            if (screenData.getName() != null) {
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("name", screenData.getName().trim()).apply();
                            }
                            if (screenData.getCartcount() != null) {
                                // The cart count arrives as text and is parsed, so "3" is stored
                                // as 3.
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("CART_COUNT", Integer.valueOf(screenData.getCartcount())).apply();
                            }

                            // Login type "0" is a Facebook login.
                            String loginType = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("LOGIN_TYPE", "1");
                            // Only a Facebook login (type "0") continues here and stores the email
                            // from the reply. Any other login type takes the else branch, which
                            // re-enables the login button and shows the shared instance again.
                            if (loginType.equalsIgnoreCase("0")) {
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("email", baseBean.getScreen_data().getEmail()).apply();
                                AppGlobals.getInstance().mainActivity.onUserLoggedIn();

                                // Login request state 1 means no navigation happens here. The
                                // state is reset to 0, and when the login is not yet marked
                                // handled, app data is cleared and the menu is refreshed with
                                // null.
                                if (AppGlobals.getInstance().preferences.getLoginRequestState() == 1) {
                                    AppGlobals.getInstance().preferences.setLoginRequestState(0);

                                    if (!AppGlobals.getInstance().preferences.isLoginHandled()) {
                                        AppUtils.clearData();
                                        AppGlobals.getInstance().mainActivity.updateMenu(null);
                                    }
                                } else {
                                    Fragment fragmentScreen = null;
                                    // Codes 0, 1, 3 and 4 pop the back stack before showing the
                                    // next screen. For example, code 1 pops and then shows a new
                                    // CartFragment carrying the cart bean. Any other code shows a
                                    // new Screen_1_updated without popping.
                                    if (fromFragment == 0) {

                                        AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();

                                        fragmentScreen = new CartFragment();
                                    }else if (fromFragment == 1) {
                                        AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
                                        fragmentScreen = new CartFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("cartBean", cartBean);
                                        fragmentScreen.setArguments(bundle);
                                    }
                                    else if (fromFragment == 3) {

                                        AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();

                                        fragmentScreen = new Screen_1_updated();

                                        // For code 3 the cart bean and category position go
                                        // through preferences as JSON and an int, not through
                                        // fragment arguments.
                                        String cartJson = new Gson().toJson(cartBean);

                                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("cartBean", cartJson).apply();
                                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("POSITION", categoryPosition).apply();  //position
                                    }else if (fromFragment == 4) {
                                        AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
                                        fragmentScreen = new RatingByUser();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("productId", productId);
                                        bundle.putString("productImage", productImage);
                                        bundle.putString("productTitle", productTitle);


                                        fragmentScreen.setArguments(bundle);
                                    }else {
                                        fragmentScreen = new Screen_1_updated();
                                    }

                                    // The chosen screen is shown first, then the menu is rebuilt
                                    // from the categories.
                                    AppGlobals.getInstance().mainActivity.showFragment(fragmentScreen);
                                    AppGlobals.getInstance().mainActivity.updateMenu(Utility.getCategories());


                                }
                            } else {
                                btn_login.setEnabled(true);
                                AppGlobals.getInstance().mainActivity.showFragment(getInstance());
                            }
                        }
                        else {
                            // A failed registration ends the Facebook session, re-enables the
                            // Facebook button and shows the server's error message.
                            logoutFromFacebook();
                            fb_login.setEnabled(true);
                            Utility.displayToastMessage(response.errorMsg);
                        }
                        // registration api end here

                    } else if (param == Constants.RequestParam.LOGIN) { //login api call here.
                        // Handles the reply like the REGISTER branch but without the login type
                        // check. It always stores the reply's email and always notifies the
                        // activity.
                        if (response.result.equalsIgnoreCase("success")) {
                            Utility.displayToastMessage("Login Successful");


                            InputMethodManager inputMethodManager = (InputMethodManager) AppGlobals.getInstance().mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                            if (response.auth_token != null && !response.auth_token.isEmpty())
                                AppGlobals.getInstance().preferences.setAuthToken(response.auth_token);
                            ScreenData screenData = baseBean.getScreen_data();

                            if (screenData.getName() != null) {
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("name", screenData.getName().trim()).apply();
                            }
                            if (screenData.getCartcount() != null) {
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("CART_COUNT", Integer.valueOf(screenData.getCartcount())).apply();
                            }
                            Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("email", baseBean.getScreen_data().getEmail()).apply();

                            AppGlobals.getInstance().mainActivity.onUserLoggedIn();

                            if (AppGlobals.getInstance().preferences.getLoginRequestState() == 1) {
                                AppGlobals.getInstance().preferences.setLoginRequestState(0);

                                if (!AppGlobals.getInstance().preferences.isLoginHandled()) {

                                    AppUtils.clearData();
                                    AppGlobals.getInstance().mainActivity.updateMenu(null);
                                }
                            } else {
                                Fragment fragmentScreen = null;
                                if (fromFragment == 0) {

                                    AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();

                                    fragmentScreen = new CartFragment();
                                } else if (fromFragment == 1) {
                                    AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
                                    fragmentScreen = new CartFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("cartBean", cartBean);
                                    fragmentScreen.setArguments(bundle);
                                }


                                else if (fromFragment == 3) {
                                    AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();

                                    fragmentScreen = new Screen_1_updated();

                                    String cartJson = new Gson().toJson(cartBean);

                                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("cartBean", cartJson).apply();
                                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("POSITION", categoryPosition).apply();  //position
                                } else if (fromFragment == 4) {
                                    AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
                                    fragmentScreen = new RatingByUser();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", productId);
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productTitle", productTitle);


                                    fragmentScreen.setArguments(bundle);
                                } else {
                                    // Here the default route uses Screen_1_updated's shared
                                    // instance rather than a new one.
                                    fragmentScreen = Screen_1_updated.getInstance();
                                }


                                AppGlobals.getInstance().mainActivity.showFragment(fragmentScreen);
                                AppGlobals.getInstance().mainActivity.updateMenu(Utility.getCategories());


                            }
                        }
                        else {
                            // A rejected email login enables the button again and shows the
                            // server's message. The fields keep their text.
                            btn_login.setEnabled(true);
                            Utility.displayToastMessage(response.errorMsg);
                        }
                        // login api end here.
                    }
                }
            }
        }
    }

    /**
     * A failed logo request only hides the progress view. Any other failure shows a generic toast,
     * enables both login buttons, empties both fields and ends the Facebook session.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {

        if(isAdded() && AppGlobals.getInstance().mainActivity != null) {
            if (appCompatDialog != null && appCompatDialog.isShowing()) {
                appCompatDialog.hide();
            }
            if (param == Constants.RequestParam.GET_LOGIN_LOGO) {
                progress.setVisibility(View.GONE);
                return;
            }
            Utility.displayToastMessage("Login failed");

            btn_login.setEnabled(true);
            fb_login.setEnabled(true);
            progress.setVisibility(View.GONE);

            if (email_edt != null) {
                email_edt.setText("");
            }
            if (password_edt != null) {
                password_edt.setText("");
            }


            // The session is ended after email login failures too. With no Facebook session it
            // only clears state.
            logoutFromFacebook();
        }
    }

    /**
     * Only the routing code is saved. Cart bean, position and product fields come back from the
     * fragment arguments, which onCreateView rereads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            outState.putInt("FROM_FRAGMENT",fromFragment);
        }
    }

    /**
     * Restores the routing code once the view exists, matching what onActivityCreated restored
     * earlier in the lifecycle.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            fromFragment =savedInstanceState.getInt("FROM_FRAGMENT");
        }
    }

    /**
     * Restores the routing code from saved state, taking over the value onCreateView read from the
     * arguments, since both use the same key.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null){
            fromFragment = savedInstanceState.getInt("FROM_FRAGMENT");
        }
    }
}
