/*
 * Shows and edits the user's profile (name, read-only e-mail, phone, gender) and reports whether a
 * delivery address exists. refreshView first fills the form from stored preferences, then requests
 * the profile. onRequestCompleted routes each reply by its RequestParam: GET_PROFILE fills the
 * form and starts FETCH_ADDRESS, UPDATE_PROFILE stores the saved values, and FETCH_ADDRESS keeps
 * the address and relabels its button. The Save button copies the form into the four string
 * fields, validates them, and only then sends the update. The add-address button opens
 * AddNewAddressFragment with whatever address the last successful fetch left.
 */
package catalog.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import catalog.beans.Address;
import catalog.beans.Profile;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.common.CatalogueGlobalSinglton;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.NoDefaultSpinner;
import catalog.widget.NoEmoticonEditText;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

public class ProfileFragment extends CommonRetailFragment implements
        View.OnClickListener, AppRequest {

    private Button btnSave;
    private Button btnAddNewAddress;
    private TextInputLayout editTextNameWrapper, editTextEmailWrapper, editTextPhoneWrapper;
    private NoDefaultSpinner genderSpinner;
    private NoEmoticonEditText nameEditText, phoneEditText, emailEditText;
    /**
     * Snapshot of the form used by isValidateForm and updateUserProfile; assignValuesToStrings
     * must refresh it before each validation, or stale values would be checked and sent.
     */
    String personName = "";
    String email = "";
    String telephone = "";
    String gender = "";
    /**
     * Modal, non-cancelable wait dialog for GET_PROFILE and UPDATE_PROFILE; FETCH_ADDRESS uses
     * progress_bar_profile instead.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    private Context mContext;
    /**
     * Stays null until a FETCH_ADDRESS reply succeeds with screen data, so the add-address screen
     * can receive null.
     */
    private Address address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile,
                container, false);
        screen_title = "Profile";
        setHasOptionsMenu(true);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        progressDialog = new ProgressDialog(AppGlobals.getInstance().mainActivity);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(Boolean.FALSE);
        Utility.setBackground(btnSave);
        btnAddNewAddress = (Button) rootView.findViewById(R.id.btnAddNewAddress);
        if(CatalogueGlobalSinglton.getInstance().appType == 3){
            btnAddNewAddress.setVisibility(View.GONE);
        }else {
            btnAddNewAddress.setVisibility(View.VISIBLE);
        }
        Utility.setBackground(btnAddNewAddress);
        btnAddNewAddress.setOnClickListener(this);
        progress_bar_profile = (ProgressBar) rootView.findViewById(R.id.progress_bar_profile);
        progress_bar_profile.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        editTextNameWrapper = (TextInputLayout) rootView
                .findViewById(R.id.editTextNameWrapper);
        editTextEmailWrapper = (TextInputLayout) rootView
                .findViewById(R.id.editTextEmailWrapper);
        editTextPhoneWrapper = (TextInputLayout) rootView
                .findViewById(R.id.editTextPhoneWrapper);
        // Hint animation stays off until a successful GET_PROFILE turns it back on, so hints don't
        // animate while the form is filled from preferences and the first reply.
        editTextNameWrapper.setHintAnimationEnabled(false);
        editTextEmailWrapper.setHintAnimationEnabled(false);
        editTextPhoneWrapper.setHintAnimationEnabled(false);
        nameEditText = (NoEmoticonEditText) rootView.findViewById(R.id.nameEditText);
        emailEditText = (NoEmoticonEditText) rootView
                .findViewById(R.id.editTextEmail);
        phoneEditText = (NoEmoticonEditText) rootView
                .findViewById(R.id.phoneEditText);
        genderSpinner = (NoDefaultSpinner) rootView
                .findViewById(R.id.genderSpinner);
        genderSpinner.setPrompt("Select Gender");
        // Item order matters: assignValuesToStrings maps position 0 to "male" and 1 to "female",
        // and setApiResponseToUi maps back the same way, so genderArray must list them in that
        // order.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(
                AppGlobals.getInstance().mainActivity, R.layout.spinner_list_item,
                getResources().getStringArray(R.array.genderArray));
        genderSpinner.setAdapter(genderAdapter);
        editTextNameWrapper.setHint(AppGlobals.getInstance().mainActivity.getString(R.string.full_name));
        // Each of the three watchers clears its wrapper's error on the first edit after a failed
        // validation, so stale error text does not linger.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextNameWrapper.getError() != null) {
                    editTextNameWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextEmailWrapper.setHint(AppGlobals.getInstance().mainActivity.getString(R.string.email));
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextEmailWrapper.getError() != null) {
                    editTextEmailWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextPhoneWrapper.setHint(AppGlobals.getInstance().mainActivity.getString(R.string.phone));
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextPhoneWrapper.getError() != null) {
                    editTextPhoneWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Any exception while tinting is printed and ignored; the fields then keep their default
        // backgrounds and the view is still returned.
        try {
            nameEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
            emailEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
            phoneEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The e-mail field is not editable
        emailEditText.setInputType(InputType.TYPE_NULL);
        setHasOptionsMenu(Boolean.TRUE);
        // Request calls and preference reads below use mContext, so refreshView needs onCreateView
        // to have run first.
        mContext = AppGlobals.getInstance().mainActivity;
        btnSave.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with address and the form strings, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
        activity = AppGlobals.getInstance().mainActivity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Assign first: isValidateForm and updateUserProfile read only the string fields,
                // not the live text.
                assignValuesToStrings();
                if (isValidateForm()) {
                    updateUserProfile();
                    // getCurrentFocus returns null when no view has focus; the resulting exception
                    // is swallowed and the keyboard simply stays open.
                    try {
                        InputMethodManager imm = (InputMethodManager) AppGlobals.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(AppGlobals.getInstance().mainActivity.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception ex) {

                    }
                }
                break;
            case R.id.btnAddNewAddress:
                final AddNewAddressFragment fragment = new AddNewAddressFragment();
                Bundle bundle = new Bundle();
                // address is null here if no address fetch has succeeded yet.
                bundle.putParcelable("INTENT_ADDRESS_STRING", address);
                bundle.putInt("camefromonaddnewaddress",0);
                fragment.setArguments(bundle);
                AppGlobals.getInstance().mainActivity.showFragment(fragment);
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam reqParam) {
        // Only FETCH_ADDRESS uses the inline bar; every other request shows the dialog, and the
        // isShowing check stops a second show while one is up.
        if (reqParam == Constants.RequestParam.FETCH_ADDRESS)
            progress_bar_profile.setVisibility(View.VISIBLE);
        else
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that other screens added, so only the profile menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }

    /**
     * This one callback handles all three request types. A GET_PROFILE success starts
     * FETCH_ADDRESS from here, so the address is fetched only after the profile has loaded. The
     * dialog is dismissed at the end even when the outer try fails.
     */
    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam reqParam) {
        try {
            // A null response becomes "", which Gson parses to null; the next line then throws,
            // the outer catch prints it, and finally still dismisses the dialog.
            String responseStr = task.getJsonResponse() == null ? ""
                    : task.getJsonResponse().toString();
            Gson gson = new Gson();
            ResponseBean responseBean = gson.fromJson(responseStr, ResponseBean.class);
            ResponseDetail responseDetail = responseBean.getResponse();
            if (reqParam == Constants.RequestParam.GET_PROFILE) {
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    // A missing or empty token keeps the stored one; only a non-empty token
                    // replaces it.
                    if (responseDetail.auth_token != null && !responseDetail.auth_token.isEmpty()) {
                        AppGlobals.getInstance().preferences.setAuthToken(responseDetail.auth_token);
                    }
                    sendStringToAnalytics(getString(R.string.ProfileFragment));
                    ScreenData screenData = responseBean.getScreen_data();
                    setApiResponseToUi(screenData.getProfile());
                    editTextNameWrapper.setHintAnimationEnabled(true);
                    editTextEmailWrapper.setHintAnimationEnabled(true);
                    editTextPhoneWrapper.setHintAnimationEnabled(true);

                    Log.i("ProfileFrag",screenData.toString());
                    // The address request starts only on a successful profile reply; a failed
                    // result leaves the progress bar hidden and the button label unchanged.
                    ApiRequests.getInstance().fetchAddress(mContext, this, Constants.RequestParam.FETCH_ADDRESS);
                }
            } else if (reqParam == Constants.RequestParam.UPDATE_PROFILE) {
                // The inner catch prints failures of this branch, e.g. a null screen data, so the
                // success toast and cart navigation are skipped without reaching the outer catch.
                try {
                    if (responseDetail.result.equalsIgnoreCase("success")) {
                        if (responseDetail.auth_token != null && !responseDetail.auth_token.isEmpty()) {
                            AppGlobals.getInstance().preferences.setAuthToken(responseDetail.auth_token);
                        }
                        ScreenData screenData = responseBean.getScreen_data();
                        // Saves the form's current text, which is what the update just sent; the
                        // name is not written here.
                        setSharedPreferenceData();
                        Toast.makeText(mContext, screenData.getStatus(), Toast.LENGTH_SHORT).show();
                        // When the stored CHECKOUT_TO_PROFILE flag is true, a successful save
                        // moves on to the cart; this code does not reset the flag.
                        if (Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getBoolean("CHECKOUT_TO_PROFILE", false)) {
                            CartDetailFragment cartDetailFragment = new CartDetailFragment();
                            AppGlobals.getInstance().mainActivity.showFragment(cartDetailFragment);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (reqParam == Constants.RequestParam.FETCH_ADDRESS) {
                // Hidden before parsing so the bar goes away even if the result check below
                // throws.
                progress_bar_profile.setVisibility(View.INVISIBLE);
                try {
                    // On success without screen data, address and the button label are left as
                    // they were; any other result sets "Add New Address".
                    if (responseDetail.result.equalsIgnoreCase("success")) {
                        if (responseBean.getScreen_data() != null) {
                            address = responseBean.getScreen_data().getAddress();
                            addressResponse = task.getJsonResponse().toString();
                            btnAddNewAddress.setText("Change Address");
                        }
                    } else {
                        btnAddNewAddress.setText("Add New Address");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam reqParam) {
        // The bar is hidden only for address requests, but the dialog is dismissed and the same
        // no-internet toast is shown for every failed request, whatever the cause.
        if (reqParam == Constants.RequestParam.FETCH_ADDRESS)
            progress_bar_profile.setVisibility(View.INVISIBLE);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(mContext, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the form from local storage; an exception at any step is printed and the later fields
     * are left as they were. Missing keys give empty text and gender position -1.
     */
    private void getSharedPreferenceData() {
        try {
            SharedPreferences preferences = Utility.getAppPreferences(mContext);
            nameEditText.setText(preferences.getString("name", ""));
            emailEditText.setText(preferences.getString("email", ""));
            phoneEditText.setText(preferences.getString("phone", ""));
            genderSpinner.setSelection(preferences.getInt("gender", -1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three separate edits, each applied asynchronously; the name key is written only by
     * setApiResponseToUi.
     */
    private void setSharedPreferenceData() {
        SharedPreferences preferences = Utility.getAppPreferences(mContext);
        preferences.edit().putString("email", emailEditText.getText().toString()).apply();
        preferences.edit().putString("phone", phoneEditText.getText().toString()).apply();
        preferences.edit().putInt("gender", genderSpinner.getSelectedItemPosition()).apply();
    }

    /**
     * Sends the e-mail field's current text, which at refreshView time comes from preferences and
     * is empty if none was ever stored.
     */
    private void getUserProfile() {
        ApiRequests.getInstance().getCustomerProfile(mContext, this,
                Constants.RequestParam.GET_PROFILE, emailEditText.getText().toString());
    }

    /**
     * Sends the snapshot fields, so it must run after assignValuesToStrings.
     */
    private void updateUserProfile() {
        ApiRequests.getInstance().updateCustomerProfile(mContext, this,
                Constants.RequestParam.UPDATE_PROFILE, personName, email, telephone, gender);
    }

    private void setApiResponseToUi(Profile profile) {
        if (profile.getFullname() != null) {
            nameEditText.setText(profile.getFullname().trim());
            Utility.getAppPreferences(mContext).edit().putString("name", profile.getFullname()).apply();
        }
        if (profile.getEmail() != null) {
            emailEditText.setText(profile.getEmail().trim());
            Utility.getAppPreferences(mContext).edit().putString("email", profile.getEmail()).apply();
        }
        if (profile.getPhone() != null) {
            phoneEditText.setText(profile.getPhone().trim());
            Utility.getAppPreferences(mContext).edit().putString("phone", profile.getPhone()).apply();
        }
        // Any value other than male or female, ignoring case, leaves the spinner where it was.
        if (profile.getGender() != null) {
            if (profile.getGender().equalsIgnoreCase("male"))
                genderSpinner.setSelection(0);
            else if (profile.getGender().equalsIgnoreCase("female"))
                genderSpinner.setSelection(1);
        }
        setSharedPreferenceData();
    }

    private void assignValuesToStrings() {
        personName = nameEditText.getText().toString();
        email = emailEditText.getText().toString();
        telephone = phoneEditText.getText().toString();
        // Positions other than 0 or 1, including no selection, give "", which isValidateForm
        // rejects.
        if (genderSpinner.getSelectedItemPosition() == 0)
            gender = "male";
        else if (genderSpinner.getSelectedItemPosition() == 1)
            gender = "female";
        else
            gender = "";

    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. The
     * phone must be non-empty and at most 15 characters: a 13-character "+441234567890" passes on
     * to the gender check, while 16 characters or an empty field sets the phone error. Gender is
     * only checked after the phone passes, and the name is not trimmed, so a single space counts
     * as filled.
     */
    private boolean isValidateForm() {
        if (personName.isEmpty()) {
            editTextNameWrapper.setError(AppGlobals.getInstance().mainActivity.getString(R.string.name_error));
            return false;
        } else if (email.isEmpty()) {
            editTextEmailWrapper.setError(AppGlobals.getInstance().mainActivity.getString(R.string.email_error));
            return false;
        } else if (!Utility.isValidEmail(email)) {
            editTextEmailWrapper.setError(AppGlobals.getInstance().mainActivity.getString(R.string.email_error));
            return false;
        } else if (!telephone.isEmpty() && telephone.length() <= 15) {
            if (gender.isEmpty()) {
                Utility.displayToastMessage("Please select your gender");
                return false;
            }
        } else {
            editTextPhoneWrapper.setError(AppGlobals.getInstance().mainActivity.getString(R.string.phone_error));
            return false;
        }

        return true;
    }

    /**
     * Shown during FETCH_ADDRESS and hidden when that request completes or fails.
     */
    private ProgressBar progress_bar_profile;
    private String addressResponse = null;

    @Override
    public void refreshView() {
        super.refreshView();
        // Only a hint; the 15-character phone check in isValidateForm is the actual requirement.
        if (Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getBoolean("CHECKOUT_TO_PROFILE", false)) {
            Utility.displayToastMessage("Please enter your phone no to proceed.");
        }
        getSharedPreferenceData();
        getUserProfile();
    }

    @Override
    public void onResume() {
        // Records the screen view on each resume, before the base class resumes.
        AppGlobals.getInstance().mainActivity.trackScreen("Profile", 0);
        super.onResume();
    }
}
