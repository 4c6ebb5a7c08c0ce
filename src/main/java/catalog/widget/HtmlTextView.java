package catalog.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows the (HTML) text held in its tag.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyText() {
        Object text = getTag();
        setText(text == null ? "" : Html.fromHtml(String.valueOf(text)));
    }
}
