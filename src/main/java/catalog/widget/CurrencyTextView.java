/*
 * Prefixes amounts shown in this TextView with the currency symbol from the stored default
 * currency JSON. The prefix is added inside setText, so every setText call gets it.
 */
package catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import catalog.utils.Constants;
import catalog.utils.Utility;

import org.json.JSONObject;

/**
 * Text view for an amount: puts the app's currency symbol (from the stored default currency,
 * {"symbol": ...}) before any non-empty amount.
 */
public class CurrencyTextView extends TextView {

    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String currencySymbol() {
        try {
            String currency = Utility.getAppPreferences(getContext()).getString(Constants.DEFAULT_CURRENCY, "");
            if (currency != null && !currency.isEmpty()) {
                return new JSONObject(currency).optString("symbol", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0 && getContext() != null) {
            String symbol = currencySymbol();
            // The startsWith check stops a second prefix when text that already carries the symbol
            // is set again; for example, "$ 10" stays as it is.
            if (!symbol.isEmpty() && !text.toString().startsWith(symbol)) {
                text = symbol + " " + text;
            }
        }
        super.setText(text, type);
    }
}
