/*
 * Computes the future value of a periodic investment plus an initial lump sum and shows the
 * formatted amount below the form. Each of the four input fields clears its own error when edited.
 * The tenure-type spinner sets the divisor that scales the annual rate to one period. The
 * calculate button checks for empty fields, parses them, converts the rate and calls
 * FinanceUtil.calculateFutureValue. A tenure type must be chosen before calculating, since devisor
 * stays -1 until the spinner reports a selection.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;
import catalog.widget.NoDefaultSpinner;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.FinanceUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SipFutureValue extends CommonMergeFragment {
    private View rootView;
    EditText duration, rateOfReturn, intialLumpsump, periodicInvestment;
    private TextInputLayout durationWrapper, rateOfReturnWrapper,intialLumpsumpWrapper,periodicInvestmentWrapper;
    Button calculate;
    TextView result;
    /**
     * Parsed inputs are stored in fields and overwritten on each click that gets past parsing.
     */
    double periodicInvestmentAmount,intialLumpsumpAmount,rate;
    int noOfPayment;
    NoDefaultSpinner duration_type;
    private DecimalFormat df;
    /**
     * -1 means no tenure type has been chosen yet; the click handler refuses to calculate while it
     * holds this value.
     */
    int devisor=-1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sip_future_value, container, false);
        periodicInvestmentWrapper = (TextInputLayout) rootView.findViewById(R.id.periodicInvestmentWrapper);
        periodicInvestment = (EditText) rootView.findViewById(R.id.periodicInvestment);
        periodicInvestment.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        periodicInvestmentWrapper.setHint("Monthly Investment");
        periodicInvestment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (periodicInvestmentWrapper.getError() != null) {
                    periodicInvestmentWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Sets the inherited title and flag fields of CommonMergeFragment for this screen.
        title = "Future Value";
        flag =0;
        duration = (EditText) rootView.findViewById(R.id.duration);
        durationWrapper = (TextInputLayout) rootView.findViewById(R.id.durationWrapper);
        duration.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        durationWrapper.setHint("Tenure");
        duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (durationWrapper.getError() != null) {
                    durationWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
         rateOfReturn = (EditText) rootView.findViewById(R.id.rateOfReturn);
         rateOfReturnWrapper = (TextInputLayout) rootView.findViewById(R.id.rateOfReturnWrapper);
        rateOfReturn = (EditText) rootView.findViewById(R.id.rateOfReturn);
        rateOfReturn.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        rateOfReturnWrapper.setHint("Rate of Return");
        rateOfReturn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (rateOfReturnWrapper.getError() != null) {
                    rateOfReturnWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        intialLumpsumpWrapper = (TextInputLayout) rootView.findViewById(R.id.intialLumpsumpWrapper);
         intialLumpsump = (EditText) rootView.findViewById(R.id.intialLumpsump);
        intialLumpsump.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        intialLumpsumpWrapper.setHint("Initial Investment");
        intialLumpsump.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (intialLumpsumpWrapper.getError() != null) {
                    intialLumpsumpWrapper.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
         calculate = (Button)rootView.findViewById(R.id.calculate);
         result = (TextView)rootView.findViewById(R.id.result);
        // Rounds toward positive infinity to at most two decimals, dropping trailing zeros.
        // DecimalFormat groups by the last interval in the pattern, so digits are grouped in
        // threes: 1234567.891 formats as 1,234,567.9.
        df = new DecimalFormat("##,##,##,###.##");
        df.setRoundingMode(RoundingMode.CEILING);
        duration_type = (NoDefaultSpinner)rootView.findViewById(R.id.duration_type);
        duration_type.setPrompt("Select tenure type");
        // Position 0 gives divisor 1, position 1 gives 12 and position 2 gives 4. Any other
        // position, or no selection, leaves devisor as it was.
        duration_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0){
                    devisor = 1;
                }else if(position == 1){
                    devisor = 12;
                }else if(position == 2){
                    devisor = 4;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field. The tenure-type check
                // comes last, so its toast appears only once every field has text.
                if(periodicInvestment.getText().toString().isEmpty()){
                    periodicInvestmentWrapper.setError("Periodic investment must not be empty");
                }else if(duration.getText().toString().isEmpty()){
                    durationWrapper.setError("Duration must not be empty");
                }else if(rateOfReturn.getText().toString().isEmpty()){
                    rateOfReturnWrapper.setError("Rate of return must not be empty");
                }else if(intialLumpsump.getText().toString().isEmpty()) {
                    intialLumpsumpWrapper.setError("Intiallumpsum must not be empty");
                }else if(devisor == -1){
                    Toast.makeText(AppGlobals.getInstance().mainActivity,"Please choose tenure type", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Tenure must be a whole number: Integer.valueOf throws NumberFormatException
                    // for input like "2.5", as Double.valueOf does for a lone ".", and the click
                    // then asks for valid numbers. The value is passed as typed, not multiplied by
                    // the divisor.
                    try {
                        noOfPayment = Integer.valueOf(duration.getText().toString());
                        periodicInvestmentAmount = Double.valueOf(periodicInvestment.getText().toString());
                        intialLumpsumpAmount = Double.valueOf(intialLumpsump.getText().toString());
                        rate = Double.valueOf(rateOfReturn.getText().toString());
                    } catch (NumberFormatException e) {
                        result.setText("");
                        Toast.makeText(AppGlobals.getInstance().mainActivity,"Please enter valid numbers", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Turns the annual percentage into a fraction per period: 12 with divisor 12
                    // becomes 1 and then 0.01, and with divisor 4 it becomes 3 and then 0.03.
                    rate = rate/devisor;
                    rate = rate/100;
                    // The tenure is passed as the number of periods and the last argument is fixed
                    // at 1; how these combine into the result is decided by FinanceUtil.
                    double value = FinanceUtil.calculateFutureValue(rate,noOfPayment,periodicInvestmentAmount,
                            intialLumpsumpAmount,1);

                    // Hides the keyboard before showing the result; getCurrentFocus returns null
                    // when no view has focus, and the exception this causes is caught so the
                    // result is still shown.
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    result.setText("Future Value is ₹"+df.format(value));
                }
            }
        });
        return rootView;
    }
}
