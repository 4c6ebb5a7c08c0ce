package catalog.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.circleindicator.CircleIndicator;

/**
 * The page dots under the image pagers.
 */
public class CustomCircleIndicator extends CircleIndicator {

    public CustomCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
