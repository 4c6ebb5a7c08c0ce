package com.dortevel.master.util;

/**
 * Annuity formulas for the SIP calculators. The argument order follows the spreadsheet functions
 * FV(rate, nper, pmt, pv, type) and PMT(rate, nper, pv, fv, type); type 1 means each payment is
 * made at the start of its period. Amounts are taken and returned as positive values.
 */
public class FinanceUtil {

    /**
     * Value after nper periods of an initial investment pv plus a payment pmt each period.
     */
    public static double calculateFutureValue(double rate, int nper, double pmt, double pv, int type) {
        if (rate == 0) {
            return pv + pmt * nper;
        }
        double growth = Math.pow(1 + rate, nper);
        return pv * growth + pmt * (1 + rate * type) * (growth - 1) / rate;
    }

    /**
     * Payment needed each period so that, with the initial investment pv, the value reaches fv
     * after nper periods.
     */
    public static double calculatePeriodicInvestment(double rate, int nper, double pv, double fv, int type) {
        if (rate == 0) {
            return (fv - pv) / nper;
        }
        double growth = Math.pow(1 + rate, nper);
        return (fv - pv * growth) * rate / ((1 + rate * type) * (growth - 1));
    }
}
