/*
 * Collects a new user's name, email, phone and password, checks them when the sign-up button is
 * pressed, and sends a registration request through ApiRequests with this fragment as the
 * AppRequest callback. Each field's TextInputLayout shows the message of the first failed check,
 * and that field's text watcher clears it on the next edit. The request callbacks arrive in order:
 * onRequestStarted shows a blocking dialog, and onRequestCompleted or onRequestFailed dismisses
 * it. On a successful reply the form is cleared and the email-verification screen opens, the same
 * screen the resend link opens.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpFragment extends CommonMergeFragment implements AppRequest {
    View rootView;
    Button signUp;
    TextInputLayout name_wrapper, email_wrapper;
    private TextInputLayout phone_wrapper;
    EditText name, email;
    private EditText phone;
    TextInputLayout pass_wrapper, confirm_pass_wrapper;
    EditText password, confirm_password;
    /**
     * Kept as a field so the completion and failure callbacks can dismiss the dialog created in
     * onRequestStarted; null until the first request starts.
     */
    AppCompatDialog appCompatDialog;
    TextView resendVerification;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.signup_fragment, container, false);
        name_wrapper = (TextInputLayout) rootView.findViewById(R.id.name_wrapper);
        email_wrapper = (TextInputLayout) rootView.findViewById(R.id.email_wrapper);
        phone_wrapper = (TextInputLayout) rootView.findViewById(R.id.phone_wrapper);
        pass_wrapper = (TextInputLayout) rootView.findViewById(R.id.password_wrapper);
        confirm_pass_wrapper = (TextInputLayout) rootView.findViewById(R.id.confirm_password_wrapper);
        name_wrapper.setHint(getResources().getString(R.string.name));
        email_wrapper.setHint(getResources().getString(R.string.email_address));
        phone_wrapper.setHint(getResources().getString(R.string.phone));
        phone_wrapper.setHint(getResources().getString(R.string.phone));
        pass_wrapper.setHint(getResources().getString(R.string.pass));
        confirm_pass_wrapper.setHint(getResources().getString(R.string.confirm_pass));
        name = (EditText) rootView.findViewById(R.id.name);
        email = (EditText) rootView.findViewById(R.id.email);
        phone = (EditText) rootView.findViewById(R.id.phone);
        password = (EditText) rootView.findViewById(R.id.password);
        confirm_password = (EditText) rootView.findViewById(R.id.confirm_password);
        resendVerification = (TextView)rootView.findViewById(R.id.resendVerification);
        // The underline flag is ORed into the current paint flags, so flags already set on the
        // TextView are kept.
        resendVerification.setPaintFlags(resendVerification.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUp = (Button) rootView.findViewById(R.id.sign_up);
        // Each field clears its own wrapper's error as soon as the user edits it, so a stale
        // message never outlives the text it refers to.
        addTextChangeListener(name, name_wrapper);
        addTextChangeListener(email, email_wrapper);
        addTextChangeListener(phone, phone_wrapper);
        addTextChangeListener(password, pass_wrapper);
        addTextChangeListener(confirm_password, confirm_pass_wrapper);
        // The grey tint is applied only on API 23 and above; on older devices the fields keep
        // their default underline colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            email.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            name.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            phone.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            password.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            confirm_password.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
        }
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and stop at the first failure, so at most one field
                // gets a new error per click; for example, a valid name with an empty email marks
                // only email_wrapper, and the phone is not looked at.
                if (name.getText().toString().isEmpty()) {
                    name_wrapper.setError(getResources().getString(R.string.name_empty));
                } else if (!validateName(name.getText().toString())) {
                    name_wrapper.setError(getResources().getString(R.string.name_invalid));
                } else if (email.getText().toString().isEmpty()) {
                    email_wrapper.setError(getResources().getString(R.string.email_empty));
                } else if (!isEmailValid(email.getText().toString())) {
                    email_wrapper.setError(getResources().getString(R.string.email_invalid));
                } else if (phone.getText().toString().isEmpty()) {
                    phone_wrapper.setError(getResources().getString(R.string.phone_empty));
                } else if (phone.getText().toString().length() < 10) {
                    phone_wrapper.setError(getResources().getString(R.string.phone_invalid));
                } else if (password.getText().toString().isEmpty()) {
                    pass_wrapper.setError(getResources().getString(R.string.password_empty));
                } else if (password.getText().toString().length() < 6){
                    pass_wrapper.setError(getResources().getString(R.string.min_length));
                }else if (confirm_password.getText().toString().isEmpty()) {
                    confirm_pass_wrapper.setError(getResources().getString(R.string.password_empty));
                } else if (!password.getText().toString().equals(confirm_password.getText().toString())) {
                    pass_wrapper.setError(getResources().getString(R.string.pass_not_matching));
                    confirm_pass_wrapper.setError(getResources().getString(R.string.pass_not_matching));
                } else {
                    // Hides the keyboard before the request is sent; getCurrentFocus returns null
                    // when no view has focus, and the resulting exception is caught so the request
                    // still goes out.
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Without a network the request is not sent and the LOGIN_TYPE preference is
                    // not written; only a toast is shown.
                    if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().mainActivity)) {
                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("LOGIN_TYPE", "1").apply();
                        // Passing this fragment as the listener routes the reply back through
                        // onRequestStarted, onRequestCompleted or onRequestFailed with REGISTER as
                        // reqParam; name, email, password and phone come from the form and the
                        // other arguments are fixed.
                        ApiRequests.getInstance().registerUser(AppGlobals.getInstance().mainActivity, SignUpFragment.this,
                                Constants.RequestParam.REGISTER, name.getText().toString(),
                                email.getText().toString(), "1234567890", password.getText().toString(), phone.getText().toString(), "male",true);

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        resendVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignUpVerifyScreen();
            }
        });
        return rootView;
    }

    /**
     * Shared by the resend link and the successful-registration path: builds the verification
     * screen with flag 2 and hands it to the main activity held in AppGlobals.
     */
    private void openSignUpVerifyScreen(){
        EmailVerificationFragment verificationFragment = new EmailVerificationFragment();
        verificationFragment.title = "Verify Email";
        verificationFragment.flag = 2;
        AppGlobals.getInstance().mainActivity.showFragment(verificationFragment);
    }
    /**
     * Attaches a watcher that removes the layout's error on any text change; the null check skips
     * the call when no error is showing, and the before and after hooks do nothing.
     */
    private void addTextChangeListener(final EditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Accepts one or more Unicode letters, spaces, periods, apostrophes or hyphens and nothing
     * else: "Anne-Marie O'Neil" passes and "R2D2" fails on its digits. The pattern is compiled
     * again on every call, and an empty string fails the + quantifier, though the click handler
     * rejects empty input before calling this.
     */
    private boolean validateName(String name) {
        Pattern pattern;
        Matcher matcher;
        final String NAME_PATTERN = "^[\\p{L} .'-]+$";
        pattern = Pattern.compile(NAME_PATTERN);
        matcher = pattern.matcher(name);
        return matcher.matches();
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request, Constants.RequestParam reqParam) {
        // Not cancelable, so input stays blocked until onRequestCompleted or onRequestFailed
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.register));
        builder.setCancelable(false);

        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request, Constants.RequestParam reqParam) {

        if (appCompatDialog != null && appCompatDialog.isShowing()) {
            appCompatDialog.dismiss();
        }
        Gson gson = new Gson();
        ResponseBean bean = gson.fromJson(String.valueOf(request.getJsonResponse()), ResponseBean.class);

        // When parsing yields no bean, the dialog is dismissed and nothing else is shown.
        if (bean != null) {
            ResponseDetail response = bean.getResponse();

            if (reqParam == Constants.RequestParam.REGISTER) {
                // The result is compared without regard to case, so "SUCCESS" also counts. Any
                // other value shows the server's errorMsg in a long toast and leaves the form
                // filled in for correction.
                if (response.result.equalsIgnoreCase("success")) {
                    Toast.makeText(AppGlobals.getInstance().mainActivity, R.string.verify, Toast.LENGTH_SHORT).show();
                    // Each setText fires that field's text watcher, which also clears any error
                    // still showing.
                    name.setText("");
                    email.setText("");
                    password.setText("");
                    confirm_password.setText("");
                    phone.setText("");
                    openSignUpVerifyScreen();
                } else {
                    Toast.makeText(AppGlobals.getInstance().mainActivity, response.errorMsg, Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request, Constants.RequestParam reqParam) {
        // A failure only closes the dialog; no message is shown and the form keeps its values.
        if (appCompatDialog != null && appCompatDialog.isShowing()) {
            appCompatDialog.dismiss();
        }
    }


}
