/*
 * Builds an SIP planning form that reads a financial goal, a tenure, a rate of return and an
 * initial investment, then shows the periodic investment computed by
 * FinanceUtil.calculatePeriodicInvestment. onCreateView wires everything up: each input's
 * TextWatcher clears that field's error as soon as the user types, the spinner listener stores a
 * divisor in devisor, and the Calculate click validates the fields in a fixed order before parsing
 * them. Parsed values are kept on the instance, and the click reads devisor, so a tenure type must
 * be picked before any result appears.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.CommonMergeFragment;
import catalog.widget.NoDefaultSpinner;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.util.FinanceUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SipPlanning extends CommonMergeFragment {
    EditText financialGoal;
    EditText intialLumpsump;
    EditText rateOfReturn;
    EditText duration;
    Button calculate;
    TextView result;
    Spinner duration_type;
    private View rootView;
    double financialGoalAmount;
    private DecimalFormat df;
    double rate;
    double intialLumpsumpAmount;
    /**
     * Parsed straight from the tenure field as an int and passed to FinanceUtil as is, without
     * being scaled by devisor.
     */
    int noOfPayment;
    private TextInputLayout financialGoalWrapper, intialLumpsumpWrapper, rateOfReturnWrapper, durationWrapper;
    /**
     * -1 means no tenure type has been chosen yet; onItemSelected replaces it with 1, 12 or 4, and
     * the click refuses to calculate while it is still -1.
     */
    int devisor = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sip_planning, container, false);
        title = "SIP Planning";
        flag = 0;
        // financialGoal
        financialGoalWrapper = (TextInputLayout) rootView.findViewById(R.id.financialGoalWrapper);
        financialGoal = (EditText) rootView.findViewById(R.id.financialGoal);
        // Tints the field's background with a colour adjusted from the app's primary colour; the
        // same filter is applied to each input and to the spinner.
        financialGoal.getBackground().setColorFilter(AppUtils.adjustColor(AppGlobals.getInstance().preferences.getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        financialGoalWrapper.setHint("Financial goal");
        financialGoal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears only when an error is showing, so an error set by the Calculate click
                // stays visible until this particular field is edited.
                if (financialGoalWrapper.getError() != null)
                    financialGoalWrapper.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //duration
        duration = (EditText) rootView.findViewById(R.id.duration);
        durationWrapper = (TextInputLayout) rootView.findViewById(R.id.durationWrapper);
        duration.getBackground().setColorFilter(AppUtils.adjustColor(AppGlobals.getInstance().preferences.getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        durationWrapper.setHint("Tenure");
        duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (durationWrapper.getError() != null)
                    durationWrapper.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //rateOfReturn
        rateOfReturn = (EditText) rootView.findViewById(R.id.rateOfReturn);
        rateOfReturnWrapper = (TextInputLayout) rootView.findViewById(R.id.rateOfReturnWrapper);
        rateOfReturn = (EditText) rootView.findViewById(R.id.rateOfReturn);
        rateOfReturn.getBackground().setColorFilter(AppUtils.adjustColor(AppGlobals.getInstance().preferences.getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        rateOfReturnWrapper.setHint("Rate of Return");
        rateOfReturn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (rateOfReturnWrapper.getError() != null)
                    rateOfReturnWrapper.setError(null);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // intial lumpsump
        intialLumpsumpWrapper = (TextInputLayout) rootView.findViewById(R.id.intialLumpsumpWrapper);
        intialLumpsump = (EditText) rootView.findViewById(R.id.intialLumpsump);
        intialLumpsump.getBackground().setColorFilter(AppUtils.adjustColor(AppGlobals.getInstance().preferences.getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        intialLumpsumpWrapper.setHint("Initial Investment");
        intialLumpsump.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (intialLumpsumpWrapper.getError() != null)
                    intialLumpsumpWrapper.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        calculate = (Button) rootView.findViewById(R.id.calculate);
        result = (TextView) rootView.findViewById(R.id.result);
        // Shows at most two decimal places, and CEILING rounds up, so 10.001 is displayed as 10.01
        // rather than 10.
        df = new DecimalFormat("##,##,##,###.##");
        df.setRoundingMode(RoundingMode.CEILING);
        // Kept as a plain Spinner reference; devisor stays -1 until the user actually selects an
        // item.
        duration_type = (NoDefaultSpinner) rootView.findViewById(R.id.duration_type);
        duration_type.getBackground().setColorFilter(AppUtils.adjustColor(AppGlobals.getInstance().preferences.getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);

        duration_type.setPrompt("Select tenure type");
        duration_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps spinner positions to divisors: position 0 gives 1, 1 gives 12 and 2 gives
                // 4; any other position leaves devisor unchanged.
                if (position == 0) {
                    devisor = 1;
                } else if (position == 1) {
                    devisor = 12;
                } else if (position == 2) {
                    devisor = 4;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outer catch also takes parse failures, such as "12.5" in the tenure field.
                // The click then clears the result and asks for valid numbers instead of crashing.
                try {
                    // Checks run in this order and stop at the first empty field (goal, tenure,
                    // rate, then initial investment), so each click shows at most one field error.
                    if (financialGoal.getText().toString().isEmpty()) {

                        financialGoalWrapper.setError("Finacial Goal must not be empty");
                    } else if (duration.getText().toString().isEmpty()) {

                        durationWrapper.setError("Tenure must not be empty");
                    } else if (rateOfReturn.getText().toString().isEmpty()) {
                        rateOfReturnWrapper.setError("Rate Of Return must not be empty");
                    } else if (intialLumpsump.getText().toString().isEmpty()) {
                        intialLumpsumpWrapper.setError("Intial investment must not be empty");
                    }
                    else if (devisor == -1) {
                        Toast.makeText(AppGlobals.getInstance().context, "Please choose tenure type", Toast.LENGTH_SHORT).show();
                    } else {
                        // Integer.parseInt rejects decimals and spaces, so a tenure such as "12.5"
                        // or " 12" falls through to the outer catch.
                        noOfPayment = Integer.parseInt(duration.getText().toString());
                        financialGoalAmount = Double.parseDouble(financialGoal.getText().toString());
                        intialLumpsumpAmount = Double.parseDouble(intialLumpsump.getText().toString());
                        rate = Double.valueOf(rateOfReturn.getText().toString());
                        // Converts the entered percentage into a fraction per period. For example,
                        // 12 with devisor 12 gives 12 / 12 = 1, and then 1 / 100 = 0.01.
                        rate = rate / devisor;
                        rate = rate / 100;
                        // Hiding the keyboard is best effort: getCurrentFocus can return null when
                        // no view has focus, and this inner catch stops that failure from skipping
                        // the result below.
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the per-period rate, the tenure count, the initial and goal
                        // amounts and a constant 1 to FinanceUtil, then formats the return value
                        // with df after the rupee sign.
                        result.setText("Periodic Investment is ₹" + df.format(FinanceUtil.calculatePeriodicInvestment(rate, noOfPayment, intialLumpsumpAmount, financialGoalAmount, 1)));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Clears any earlier result so that a stale figure is not left showing next to
                    // the error toast.
                    result.setText("");
                    Toast.makeText(AppGlobals.getInstance().context, "Please enter valid numbers", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }
}
