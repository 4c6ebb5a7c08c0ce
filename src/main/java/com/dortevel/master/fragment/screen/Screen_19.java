/*
 * A contact form screen: it inflates a layout with name, email, phone and message fields and a
 * send button, then asks the server either for updated screen data (when the stored screen id is
 * positive) or for the author's contact details. Replies arrive through the AppRequest callbacks,
 * which branch on the request parameter. Screen data and author details both end in updateUi,
 * which writes the description line and, when a phone number is known, makes that line tappable.
 * Send checks the fields in a fixed order, then posts the form. The wait dialog is created when
 * the contact-us request starts and closed by the completion or failure callbacks.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.widget.CommonMergeFragment;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen_19 extends CommonMergeFragment implements AppRequest {

    TextView description;
    EditText edtName;
    EditText edtEmail, edtPhone;
    EditText edtMessage;
    Button btnSend;
    View rootView;
    /**
     * Null until onRequestStarted runs for the contact-us request; the callbacks that dismiss it
     * expect it to exist by then.
     */
    private AppCompatDialog appCompatDialog;
    private String screenProperties;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_19, container, false);
        description = (TextView) rootView.findViewById(R.id.description);
        edtName = (EditText) rootView.findViewById(R.id.edt_name);
        edtEmail = (EditText) rootView.findViewById(R.id.email_edt);
        edtPhone = (EditText) rootView.findViewById(R.id.phone_edt);
        edtMessage = (EditText) rootView.findViewById(R.id.edt_message);
        btnSend = (Button) rootView.findViewById(R.id.btn_send);
        // Tints the send button with the primary colour held in the app preferences.
        btnSend.setBackgroundDrawable(AppUtils.createBackground(AppUtils.parseColor(AppGlobals.getInstance().preferences.getPrimaryColor())));
        // A positive stored screen id selects the screen-data request, whose reply is read from
        // "screen_data"; otherwise the author-details request is sent with the global author id.
        if(AppGlobals.getInstance().preferences.getScreenId()>0){
            ApiRequests.getInstance().getUpdatedScreenData(AppGlobals.getInstance().context,Screen_19.this,Constants.RequestParam.GET_UPDATED_SCREENDATA, String.valueOf(AppGlobals.getInstance().preferences.getScreenId()));
        }
        else {
            ApiRequests.getInstance().getAuthorContactDetails(AppGlobals.getInstance().context, this, Constants.RequestParam.AUTHOR_DEATILS, AppGlobals.getInstance().authorId);
        }
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so only one toast is
                // shown per tap. The form is sent only when every check passes.
                if(edtName.getText().toString().isEmpty()){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.name_empty),Toast.LENGTH_SHORT).show();
                }
                else if(!validateName(edtName.getText().toString())){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.name_invalid),Toast.LENGTH_SHORT).show();
                }
                else if(edtEmail.getText().toString().isEmpty()){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.email_empty),Toast.LENGTH_SHORT).show();
                }
                else if(!isEmailValid(edtEmail.getText().toString())){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.email_invalid),Toast.LENGTH_SHORT).show();
                }
                else if(edtPhone.getText().toString().isEmpty()){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.phone_empty),Toast.LENGTH_SHORT).show();
                }
                else if(!isValidMobile(edtPhone.getText().toString())){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.phone_invalid),Toast.LENGTH_SHORT).show();
                }
                else if(edtPhone.getText().toString().length()<10){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.phone_invalid),Toast.LENGTH_SHORT).show();
                }
                else if(edtMessage.getText().toString().isEmpty()){
                    Toast.makeText(AppGlobals.getInstance().context,getResources().getString(R.string.message_empty),Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        // getCurrentFocus may return null when no view has focus; the catch below
                        // absorbs that so the send still goes ahead.
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // Without a network the request is never made and no wait dialog appears, only
                    // the on_fail toast.
                    if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)){
                        ApiRequests.getInstance().contactUs(AppGlobals.getInstance().context,Screen_19.this, Constants.RequestParam.CONTACT_US,edtName.getText().toString(),edtEmail.getText().toString(),edtPhone.getText().toString(),edtMessage.getText().toString());
                    }
                    else {
                        Toast.makeText(getActivity(),getResources().getString(R.string.on_fail),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Reads "phone" from the screen-properties JSON; optString yields an empty string when the key
     * is absent. Malformed JSON is ignored, leaving the description as it was.
     */
    private void setScreen(String screenProperties) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(screenProperties);
            String phoneNumber = jsonObject.optString("phone");
            updateUi(phoneNumber);
        } catch (Exception e) {

        }
    }

    /**
     * An empty number gives the plain description plus a period. Otherwise, for a number such as
     * "12345", the text becomes the description, the phone label, a space and "<u>12345</u>.",
     * rendered as HTML, and a tap passes the raw number to the main activity's handleAction with
     * code 1.
     */
    private void updateUi(String number){
        final String final_phone_number = number;
        String change_number = "<u>" + final_phone_number + "</u>";

        if (final_phone_number.isEmpty()) {
            description.setText(getResources().getString(R.string.contactus_description)+".");

        } else {
            description.setText(Html.fromHtml(getResources().getString(R.string.contactus_description)+getResources().getString(R.string.contactus_phone)+" "+change_number+"."));
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppGlobals.getInstance().mainActivity.handleAction(description, 1, final_phone_number, "", null, "");
                }
            });
        }



    }

    /**
     * Closes the wait dialog and shows the generic failure toast.
     */
    public void onFail() {
        appCompatDialog.dismiss();
        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.on_fail),Toast.LENGTH_SHORT).show();
    }

    private boolean validateName(String name) {
        // Accepts one or more letters from any script, spaces, periods, apostrophes and hyphens;
        // "Anne-Marie O'Neil" passes, while "R2D2" fails on its digits.
        String NAME_PATTERN = "^[\\p{L} .'-]+$";
        return Pattern.compile(NAME_PATTERN).matcher(name).matches();
    }

    boolean isEmailValid(CharSequence email) {
        // matches() requires the whole input to be an address, so surrounding spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidMobile(String phone) {
        // Also a whole-string match; the separate length check in the click handler adds a
        // 10-character minimum.
        return Patterns.PHONE.matcher(phone).matches();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> callerTask, Constants.RequestParam param) {
        // Only the contact-us send gets a wait dialog; the screen-data and author-details requests
        // made on creation run without one.
        if (param == Constants.RequestParam.CONTACT_US){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pls_wait));
            builder.setMessage(getResources().getString(R.string.sending_msg));
            // Not cancelable, so the user cannot close the dialog while the message is being sent.
            builder.setCancelable(false);
            appCompatDialog = builder.create();
            appCompatDialog.show();
        }

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> callerTask, Constants.RequestParam param) {
        // any reply to the send closes its wait dialog
        if (param == Constants.RequestParam.CONTACT_US) {
            appCompatDialog.dismiss();
        }
        try {
            // Author-details replies use a different shape: a numeric msg_code of 200 and a
            // "response" object holding "mobile". All other requests need response.result equal to
            // "success", in any letter case; a contact-us reply without it shows the failure toast.
            if (param != Constants.RequestParam.AUTHOR_DEATILS) {
                // getJSONObject throws JSONException when "response" is missing; the catch at the
                // end of this method handles it.
                JSONObject root = callerTask.getJsonResponse().getJSONObject("response");
                String result = root.optString("result");
                if (result!=null&&result.equalsIgnoreCase("success")) {
                    if (param == Constants.RequestParam.GET_UPDATED_SCREENDATA) {
                        JSONObject screenJSON = callerTask.getJsonResponse().getJSONObject("screen_data");
                        // The "screen_properties" value is itself a JSON string that setScreen
                        // parses again.
                        setScreen(screenJSON.optString("screen_properties"));
                    }
                    else if (param==Constants.RequestParam.CONTACT_US){
                        appCompatDialog.dismiss();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.contacting), Toast.LENGTH_SHORT).show();
                        // After a successful send the screen closes itself through the activity's
                        // back handling.
                        getActivity().onBackPressed();
                    }
                } else if (param == Constants.RequestParam.CONTACT_US) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                JSONObject root = callerTask.getJsonResponse();
                // getInt throws when msg_code is missing; any code other than 200 leaves the
                // description untouched.
                int result = root.getInt("msg_code");
                if (result==200) {
                    // A "mobile" key that is absent gives updateUi an empty string, which shows
                    // the description without a phone link.
                    JSONObject response = (JSONObject) root.get("response");
                    updateUi(response.optString("mobile"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors produce a toast only for the contact-us send; for the other two
            // requests they are just printed.
            if (param == Constants.RequestParam.CONTACT_US) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> callerTask, Constants.RequestParam param) {
        // The dialog exists only for the contact-us request, so only that failure dismisses it.
        // The failure toast below is shown for every request, including the two sent on creation.
        if (param == Constants.RequestParam.CONTACT_US){
            appCompatDialog.dismiss();
        }
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
    }

    // Looks up the offline screen id stored for the given customer screen id.
    private int getScreenId(int customerScreenID) {
        // Stays 0 when opening the database, the lookup or reading the column throws.
        int offlineScreenID = 0;
        ComponentDatabase offlineDataCollection = null;

        try {
            offlineDataCollection = new ComponentDatabase(AppGlobals.getInstance().context);
            offlineDataCollection.open();
            Cursor cursor = offlineDataCollection.getScreen(customerScreenID);
            // The column index is the ordinal of COLUMN_SCREEN_ID, so the ScreenColumn enum's
            // order must match the column order of the cursor that getScreen returns.
            offlineScreenID = cursor.getInt(ActionHandler.ScreenColumn.COLUMN_SCREEN_ID.ordinal());

        } catch (Exception e) {
            e.printStackTrace();


        } finally {
            // The database is closed in finally, so it is released whether the lookup succeeds or
            // throws.
            offlineDataCollection.close();
        }
        return offlineScreenID;
    }

}
