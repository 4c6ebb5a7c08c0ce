/*
 * Shows a seven-field delivery address form, filled in advance from an Address parcel in the
 * arguments when one is passed. Saving checks that every field holds non-blank text, then sends
 * the trimmed values as an UPDATE_ADDRESS request with this fragment as the listener. A success
 * reply shows a toast and pops the back stack to the previous screen; any other reply that has a
 * response part shows its error text.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import catalog.beans.Address;
import catalog.beans.ResponseBean;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

/**
 * Form for the customer's delivery address, filled from the "INTENT_ADDRESS_STRING" address when
 * given; saving sends it and goes back.
 */
public class AddNewAddressFragment extends CommonRetailFragment implements AppRequest {

    /**
     * The form fields, in the order save checks them.
     */
    private EditText name, address, city, state, country, pincode, phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_new_address_fragment, container, false);
        screen_title = getString(R.string.address);
        backEnabled = true;
        name = (EditText) view.findViewById(R.id.addressName);
        address = (EditText) view.findViewById(R.id.addressLine);
        city = (EditText) view.findViewById(R.id.addressCity);
        state = (EditText) view.findViewById(R.id.addressState);
        country = (EditText) view.findViewById(R.id.addressCountry);
        pincode = (EditText) view.findViewById(R.id.addressPincode);
        phone = (EditText) view.findViewById(R.id.addressPhone);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        Button save = (Button) view.findViewById(R.id.saveAddress);
        Utility.setBackground(save);
        // A missing argument bundle and a bundle without the address both leave the form empty.
        Address given = getArguments() == null ? null : (Address) getArguments().getParcelable(Constants.INTENT_ADDRESS_STRING);
        if (given != null) {
            name.setText(given.getName());
            address.setText(given.getAddress());
            city.setText(given.getCity());
            state.setText(given.getState());
            country.setText(given.getCountry());
            pincode.setText(given.getPincode());
            phone.setText(given.getPhone());
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    /**
     * Trimmed text, so a field holding only spaces counts as empty.
     */
    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void save() {
        // Checked in on-screen order; the first empty field gets the error and the focus, and
        // nothing is sent until all seven are filled.
        EditText[] required = {name, address, city, state, country, pincode, phone};
        for (EditText field : required) {
            if (text(field).isEmpty()) {
                field.setError(getString(R.string.required_field));
                field.requestFocus();
                return;
            }
        }
        // When networkAvailable reports false, nothing is sent and the form stays as it is.
        if (networkAvailable()) {
            ApiRequests.getInstance().updateAddress(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.UPDATE_ADDRESS,
                    text(name), text(address), text(city), text(state), text(country), text(pincode), text(phone));
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        // The JSON object is turned back into text so Gson can map it onto ResponseBean; a null
        // reply becomes the text "null", which Gson parses to null, hence the checks below.
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        if (responseBean != null && responseBean.getResponse() != null
                && Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result)) {
            Utility.displayToastMessage(R.string.address_saved);
            // Returns to the screen that opened the form.
            AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
        } else if (responseBean != null && responseBean.getResponse() != null) {
            // A null error text shows an empty toast; a reply without a response part shows
            // nothing.
            Utility.displayToastMessage(responseBean.getResponse().errorMsg == null ? "" : responseBean.getResponse().errorMsg);
        }
    }
}
