/*
 * Collects an abuse report and sends it through ApiRequests, with this fragment as the AppRequest
 * listener. The report holds an optional email, suggested from device accounts, one reason from a
 * radio group and a required message. onRequestStarted creates and shows a non-cancelable wait
 * dialog, and the completed and failed callbacks dismiss it, so the started callback must come
 * before either. The email, message and chosen reason are saved to PrefsStore in onPause and
 * restored in onResume, so an unfinished report survives leaving the screen.
 */
package com.dortevel.master.fragment.screen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.widget.CommonMergeFragment;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.data.PrefsStore;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen_14 extends CommonMergeFragment implements AppRequest {
    RadioGroup radioGroup;

    RadioButton radioButton;

    Button sendMail;
    AppCompatAutoCompleteTextView emailId;

    EditText message;
    PrefsStore prefs = AppGlobals.getInstance().preferences;

    View rootView;
    /**
     * Holds the id of the checked radio button, not its position; -1 means no reason is chosen,
     * which blocks sending and is also the value tested in onResume.
     */
    int reasonChecked = -1;
    /**
     * Set only in onRequestStarted and dismissed by the completion and failure callbacks.
     */
    AppCompatDialog appCompatDialog;
    /**
     * Label of the checked button, sent as the reason.
     */
    String option;
    ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_14, container, false);

        emailId = ((AppCompatAutoCompleteTextView) rootView.findViewById(R.id.emailId));

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, getAccounts());


        emailId.setThreshold(0);

        emailId.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.radioGroup = ((RadioGroup) rootView.findViewById(R.id.radioGroup));

        this.message = ((EditText) rootView.findViewById(R.id.message));

        this.sendMail = ((Button) rootView.findViewById(R.id.btn_send));

        this.sendMail.setBackgroundDrawable(AppUtils.createBackground(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor())));

        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int reason) {
                // The listener receives the checked view id, and findViewById turns it back into
                // the button so its label can be kept. When the group is cleared the id is -1, the
                // lookup gives null, and the last choice stays.
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.findViewById(reason);
                if (radioButton != null) {
                    if (reason > -1) {
                        reasonChecked = reason;
                        option = radioButton.getText().toString();
                    }
                }
            }
        });
        // Preselects the first option, which fires the listener above, so reasonChecked and option
        // are set before any click; onResume may then replace this with a saved reason.
        this.radioGroup.check(R.id.option1);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!emailId.getText().toString().equalsIgnoreCase("") && !isEmailValid(emailId.getText().toString().trim())) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
                    emailId.requestFocus();
                    scrollView.scrollTo(emailId.getLeft(), emailId.getTop());
                } else if (reasonChecked == -1) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.select_option),
                            Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please write a message", Toast.LENGTH_SHORT).show();
                } else {
                    // getCurrentFocus can return null when no view has focus, so hiding the
                    // keyboard sits in a try; a failure is only logged and sending goes on.
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (AppUtils.isNetworkAvailable(getActivity())) {

                        // The untrimmed email is sent, and the reply returns through the callbacks
                        // below tagged REPORT_ABUSE.
                        ApiRequests.getInstance().reportAbuse(AppGlobals.getInstance().mainActivity, Screen_14.this, Constants.RequestParam.REPORT_ABUSE, emailId.getText().toString(), option, message.getText().toString());

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so a stored reason above -1 overrides the preselected first
        // option.
        emailId.setText(prefs.getReportEmail());
        message.setText(prefs.getReportMessage());
        if (prefs.getReportReason() > -1)
            radioGroup.check(prefs.getReportReason());
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.setReportEmail(emailId.getText().toString());
        prefs.setReportMessage(message.getText().toString());
        // Stores the view id itself, which onResume passes straight back to radioGroup.check.
        prefs.setReportReason(reasonChecked);

    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public String[] getAccounts() {

        Activity activity = getActivity();

        final AccountManager manager = (AccountManager) activity
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accounts = manager.getAccounts();
        int matchCount = 0;
        for (Account account : accounts) {
            if (account.name.contains("com"))
                matchCount++;
        }
        String[] emailAccounts = new String[matchCount];
        int next = 0;
        for (Account account : accounts) {
            if (account.name.contains("com")) {
                emailAccounts[next++] = account.name;
            }
        }
        return emailAccounts;
    }


    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam requestType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.sending_feedback));
        // Not cancelable, so the dialog stays up until a completion or failure callback dismisses
        // it.
        builder.setCancelable(false);
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam requestType) {
        // optString gives "" when "result" is missing. Any reply closes the dialog; only a
        // case-insensitive "success" shows the toast and leaves the screen; any other reply
        // takes the failure path, which keeps the form.
        if (requestType == Constants.RequestParam.REPORT_ABUSE) {
            appCompatDialog.dismiss();
            try {
                // A missing "response" object throws JSONException, which leads to the same
                // failure path as an unsuccessful result.
                JSONObject jsonObject = baseTask.getJsonResponse().getJSONObject("response");
                String responseString = jsonObject.optString("result");
                if (responseString != null && responseString.equalsIgnoreCase("success")) {
                    appCompatDialog.dismiss();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.report_abuse), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    onRequestFailed(baseTask, requestType);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                onRequestFailed(baseTask, requestType);
            }


        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam requestType) {
        // Used both for request failures and for unsuccessful or unreadable replies from
        // onRequestCompleted; the form is left filled so the user can send again.
        appCompatDialog.dismiss();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
    }
}
