/*
 * Runs the password reset in two steps on one form, using the visibility of
 * changePasswordContainer as the step marker. While the container is hidden, submit checks only
 * the address and asks for a code. Once the FORGOT_PASSWORD reply succeeds, the address is locked,
 * the code and new-password fields appear, and submit is relabelled, so the next press sends
 * CHANGE_PASSWORD with the code and password. The static showWait and closeWait helpers are shared
 * with the verification screen. showWait opens a wait dialog when a request starts, and closeWait
 * dismisses it and turns the JSON reply into a success or a toast.
 */
package com.dortevel.master.fragment.screen;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Password reset, opened from the login screen: the server mails a one-time code to the email
 * address (FORGOT_PASSWORD); the code and a new password then set the password (CHANGE_PASSWORD),
 * and the user goes back to the login screen.
 */
public class ForgetPasswordFragment extends CommonMergeFragment implements AppRequest {
    private TextInputLayout emailWrapper, otpWrapper, newPasswordWrapper;
    private EditText email, otp, newPassword;
    /**
     * Its visibility is the screen's only record of the current step: hidden means no code has
     * been requested yet.
     */
    private View changePasswordContainer;
    /**
     * Kept as a field so onRequestCompleted can relabel it for the second step.
     */
    private Button submit;
    private AppCompatDialog appCompatDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.forget_password_fragment, container, false);
        emailWrapper = (TextInputLayout) rootView.findViewById(R.id.email_wrapper);
        otpWrapper = (TextInputLayout) rootView.findViewById(R.id.otp_wrapper);
        newPasswordWrapper = (TextInputLayout) rootView.findViewById(R.id.new_password_wrapper);
        emailWrapper.setHint(getString(R.string.email_address));
        otpWrapper.setHint(getString(R.string.login_otp));
        newPasswordWrapper.setHint(getString(R.string.login_new_password));
        email = (EditText) rootView.findViewById(R.id.email);
        otp = (EditText) rootView.findViewById(R.id.otp);
        newPassword = (EditText) rootView.findViewById(R.id.new_password);
        changePasswordContainer = rootView.findViewById(R.id.change_password_container);
        submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mail = email.getText().toString().trim();
                // All three errors are cleared on each press. The else-if chain below stops at the
                // first failing check, so only that check's error shows.
                emailWrapper.setError(null);
                otpWrapper.setError(null);
                newPasswordWrapper.setError(null);
                if (mail.isEmpty()) {
                    emailWrapper.setError(getString(R.string.email_empty));
                } else if (!Utility.isValidEmail(mail)) {
                    emailWrapper.setError(getString(R.string.email_invalid));
                } else if (changePasswordContainer.getVisibility() == View.VISIBLE && otp.getText().toString().isEmpty()) {
                    otpWrapper.setError(getString(R.string.login_otp_empty));
                } else if (changePasswordContainer.getVisibility() == View.VISIBLE && newPassword.getText().toString().length() < 6) {
                    newPasswordWrapper.setError(getString(R.string.min_length));
                } else if (!Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                    Utility.displayToastMessage(R.string.no_internet_alert);
                } else if (changePasswordContainer.getVisibility() == View.VISIBLE) {
                    // The trimmed address is sent. The field was disabled when the code arrived,
                    // so it still holds the address the code was mailed to.
                    ApiRequests.getInstance().changePassword(AppGlobals.getInstance().mainActivity, ForgetPasswordFragment.this,
                            Constants.RequestParam.CHANGE_PASSWORD, mail, otp.getText().toString(), newPassword.getText().toString());
                } else {
                    ApiRequests.getInstance().forgotPassword(AppGlobals.getInstance().mainActivity, ForgetPasswordFragment.this,
                            Constants.RequestParam.FORGOT_PASSWORD, mail);
                }
            }
        });
        return rootView;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        // Kept so the finish callbacks can dismiss this dialog.
        appCompatDialog = showWait();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        // On false, closeWait has already shown why or the screen is gone, so neither step
        // changes.
        if (!closeWait(this, appCompatDialog, task)) {
            return;
        }
        if (param == Constants.RequestParam.FORGOT_PASSWORD) {
            Utility.displayToastMessage(R.string.login_otp_sent);
            // Locking the address keeps the change request on the same account the code was mailed
            // for.
            email.setEnabled(false);
            changePasswordContainer.setVisibility(View.VISIBLE);
            submit.setText(R.string.login_change_password);
        } else {
            Utility.displayToastMessage(R.string.login_password_changed);
            // Pops only this screen's entry, returning to whatever opened it.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        // A null task means no reply was parsed, so only the generic failure toast can follow.
        closeWait(this, appCompatDialog, null);
    }

    /** The wait dialog shown while a request of this screen or of the verification screen runs. */
    static AppCompatDialog showWait() {
        // Built on the main activity rather than a fragment's context, so the static helper needs
        // no fragment to show the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.getInstance().mainActivity);
        builder.setTitle(R.string.pls_wait);
        // Not cancelable, so back or outside taps cannot close it while the request runs; only
        // closeWait removes it.
        builder.setCancelable(false);
        AppCompatDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Closes the wait dialog and reads the reply (task null: none came): true when it is a success and
     * the screen is still shown; else false, and a shown screen tells the user what failed.
     */
    static boolean closeWait(Fragment fragment, AppCompatDialog dialog, BaseTask<?> task) {
        // The null and isShowing checks let this run when no dialog was ever shown or it is
        // already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A detached fragment gets no toast and a false result, so callers do not touch its views
        // or FragmentManager after it left the screen.
        if (!fragment.isAdded()) {
            return false;
        }
        // The reply text is parsed into a ResponseBean with Gson; a null task skips parsing and
        // leads to the generic failure toast below.
        ResponseBean bean = task == null ? null : new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        ResponseDetail response = bean == null ? null : bean.getResponse();
        // A missing bean, response or result field gives the generic failure message.
        if (response == null || response.result == null) {
            Utility.displayToastMessage(R.string.login_request_failed);
        } else if (!response.result.equalsIgnoreCase("success")) {
            Utility.displayToastMessage(response.errorMsg);
        } else {
            return true;
        }
        return false;
    }
}
