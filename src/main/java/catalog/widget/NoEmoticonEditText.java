/*
 * An EditText that adds one InputFilter after the filters it already has. For each inserted range,
 * the filter drops every char of type SURROGATE or OTHER_SYMBOL and keeps the rest in order.
 */
package catalog.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji (surrogate pairs and other symbols) as they are typed.
 */
public class NoEmoticonEditText extends EditText {

    public NoEmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filters already present, for example a maxLength from XML, are kept and run before this
        // one.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // kept stays null while nothing is dropped, and a null return leaves the source
                // unchanged with its spans. For the input "a", a symbol, "b", kept becomes "a" at
                // the symbol and then "ab".
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    boolean emoji = type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
                    if (emoji && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (!emoji && kept != null) {
                        kept.append(source.charAt(i));
                    }
                }
                return kept;
            }
        };
        setFilters(filters);
    }
}
