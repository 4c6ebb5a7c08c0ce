/*
 * Lets a newly signed-up user confirm the account. The verify button sends the address and the
 * mailed code, and the underlined resend link asks for the code again. Both buttons first run
 * checkEmail, which clears old field errors and rejects an empty or malformed address, then check
 * the network before calling ApiRequests with this fragment as listener. The request callbacks use
 * ForgetPasswordFragment's static showWait and closeWait, so the wait dialog and the reading of
 * the reply work the same as on the reset screen. The dialog is kept in appCompatDialog from the
 * start callback to the finish callback.
 */
package com.dortevel.master.fragment.screen;

import android.app.FragmentManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

/**
 * Email verification after sign-up: the code mailed to the new account verifies it (VERIFY_USER);
 * the link asks for the mail again (RESEND_ACTIVATION_MAIL). After verification the user goes back to the login.
 */
public class EmailVerificationFragment extends CommonMergeFragment implements AppRequest {
    private TextInputLayout emailWrapper, otpWrapper;
    private EditText email, otp;
    /**
     * Set in onRequestStarted and passed to closeWait when the request ends; it stays null until a
     * request has started on this screen.
     */
    private AppCompatDialog appCompatDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.email_verification_fragment, container, false);
        emailWrapper = (TextInputLayout) rootView.findViewById(R.id.email_wrapper);
        otpWrapper = (TextInputLayout) rootView.findViewById(R.id.otp_wrapper);
        emailWrapper.setHint(getString(R.string.email_address));
        otpWrapper.setHint(getString(R.string.login_otp));
        email = (EditText) rootView.findViewById(R.id.email);
        otp = (EditText) rootView.findViewById(R.id.otp);
        TextView resend = (TextView) rootView.findViewById(R.id.resend);
        // The OR keeps the TextView's existing paint flags and adds underlining, so the resend
        // text reads as a link.
        resend.setPaintFlags(resend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Button verify = (Button) rootView.findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkEmail runs first, so its clearing of both field errors happens before the
                // code is checked; a bad address stops here and the code field is not looked at.
                if (checkEmail()) {
                    // Only the address is trimmed, so a code made of spaces is not empty and is
                    // sent as typed.
                    if (otp.getText().toString().isEmpty()) {
                        otpWrapper.setError(getString(R.string.login_otp_empty));
                    } else if (!Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                        Utility.displayToastMessage(R.string.no_internet_alert);
                    } else {
                        // This fragment is the listener, so the reply arrives in
                        // onRequestCompleted with VERIFY_USER, which takes the success branch
                        // there.
                        ApiRequests.getInstance().verifyUser(AppGlobals.getInstance().mainActivity, EmailVerificationFragment.this,
                                Constants.RequestParam.VERIFY_USER, email.getText().toString().trim(), otp.getText().toString());
                    }
                }
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resending needs only the address; the code field is not checked, though
                // checkEmail still clears its error.
                if (checkEmail()) {
                    if (!Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                        Utility.displayToastMessage(R.string.no_internet_alert);
                    } else {
                        ApiRequests.getInstance().resendActivationMail(AppGlobals.getInstance().mainActivity, EmailVerificationFragment.this,
                                Constants.RequestParam.RESEND_ACTIVATION_MAIL, email.getText().toString().trim());
                    }
                }
            }
        });
        return rootView;
    }

    private boolean checkEmail() {
        String mail = email.getText().toString().trim();
        emailWrapper.setError(null);
        otpWrapper.setError(null);
        if (mail.isEmpty()) {
            emailWrapper.setError(getString(R.string.email_empty));
            return false;
        }
        if (!Utility.isValidEmail(mail)) {
            emailWrapper.setError(getString(R.string.email_invalid));
            return false;
        }
        return true;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        appCompatDialog = ForgetPasswordFragment.showWait();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        // closeWait dismisses the dialog in every case and returns false when the fragment is
        // detached or the reply is not a success; in the second case it has already shown the
        // reason, so nothing more is done here.
        if (!ForgetPasswordFragment.closeWait(this, appCompatDialog, task)) {
            return;
        }
        // Any param other than RESEND_ACTIVATION_MAIL is treated as the verify reply.
        if (param == Constants.RequestParam.RESEND_ACTIVATION_MAIL) {
            Utility.displayToastMessage(R.string.login_otp_sent);
        } else {
            // The back stack is popped by name: SignUpFragment's simple class name with
            // POP_BACK_STACK_INCLUSIVE removes that entry and every entry above it, this screen
            // included.
            Utility.displayToastMessage(R.string.login_email_verified);
            // back to the login screen that opened the sign-up
            getFragmentManager().popBackStack(SignUpFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        // A null task makes closeWait only dismiss the dialog and, if the screen is still added,
        // show the generic failure toast.
        ForgetPasswordFragment.closeWait(this, appCompatDialog, null);
    }
}
