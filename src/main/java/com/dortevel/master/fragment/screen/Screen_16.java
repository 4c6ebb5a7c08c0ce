/*
 * Sends help and feedback. The send button requires a name, a title and a message, checks the name
 * against a pattern of letters and a few punctuation marks, and then calls
 * ApiRequests.helpAndFeedback with this fragment as the listener. The AppRequest callbacks show a
 * non-cancelable wait dialog when the request starts and dismiss it on completion or failure. A
 * "success" reply shows a confirmation and leaves the screen, and the cancel button leaves without
 * sending.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.widget.CommonMergeFragment;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen_16 extends CommonMergeFragment implements AppRequest {
    View rootView;
    Button button_send, button_cancel;
    EditText edt_fullname, edt_title, edt_message;
    AppCompatDialog appCompatDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_16, container, false);

        this.edt_fullname = ((EditText) rootView.findViewById(R.id.edt_name));

        this.edt_title = ((EditText) rootView.findViewById(R.id.edt_title));

        this.edt_message = ((EditText) rootView.findViewById(R.id.edt_message));

        this.button_send = ((Button) this.rootView.findViewById(R.id.btn_send));

        this.button_cancel = ((Button) this.rootView.findViewById(R.id.btn_cancel));

        // Cancel gets a fixed dark grey background, while send gets the theme color from
        // preferences.
        this.button_cancel.setBackgroundDrawable(AppUtils.createBackground(getResources().getColor(R.color.dark_grey)));

        this.button_send.setBackgroundDrawable(AppUtils.createBackground(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor())));

        button_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fullname = edt_fullname.getText().toString();
                String title = edt_title.getText().toString();
                String message = edt_message.getText().toString();

                // Fields are compared untrimmed, so a field holding only spaces counts as filled.
                if (fullname.equalsIgnoreCase("") || title.equalsIgnoreCase("") || message.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_empty), Toast.LENGTH_SHORT).show();
                } else {
                    if (!validateName(fullname)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.name_invalid), Toast.LENGTH_SHORT).show();
                    } else {
                        // getCurrentFocus can be null when nothing has focus, so hiding the
                        // keyboard is wrapped in a try; a failure is only logged and the request
                        // still goes out.
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (AppUtils.isNetworkAvailable(getActivity())) {

                            // The reply arrives in onRequestCompleted tagged HELP_AND_FEEDBACK,
                            // which that method checks before reading the reply.
                            ApiRequests.getInstance().helpAndFeedback(AppGlobals.getInstance().mainActivity, Screen_16.this, Constants.RequestParam.HELP_AND_FEEDBACK, fullname, title, message);

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        });

        this.button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return this.rootView;
    }

    /**
     * Accepts one or more Unicode letters, spaces, periods, apostrophes or hyphens and nothing
     * else. For example "É. d'Ar-Lo" matches, while "R2D2" fails on its digits; the empty string
     * also fails, though the caller rejects it earlier.
     */
    private boolean validateName(String name) {
        // Create a Pattern object
        Pattern pattern = Pattern.compile("^[\\p{L} .'-]+$");
        // Now create matcher object.
        Matcher m = pattern.matcher(name);
        return m.matches();
    }


    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam requestType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.sending_feedback));
        // Not cancelable, so only the completion or failure callback removes it.
        builder.setCancelable(false);
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam requestType) {
        if (requestType == Constants.RequestParam.HELP_AND_FEEDBACK) {
            // any reply closes the dialog
            appCompatDialog.dismiss();
            try {
                JSONObject jsonObject = baseTask.getJsonResponse().getJSONObject("response");
                String responseString = jsonObject.optString("result");
                // optString gives "" when "result" is missing. Only a case-insensitive "success"
                // leaves the screen; any other reply shows the failure toast.
                if (responseString != null && responseString.equalsIgnoreCase("success")) {
                    appCompatDialog.dismiss();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();

                } else {
                    // An unsuccessful reply shows request_failed here without calling
                    // onRequestFailed, so this path and the failure callback use different
                    // messages.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam requestType) {
        // Uses the same on_fail text that the send button shows when no network is available.
        appCompatDialog.dismiss();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
    }
}
