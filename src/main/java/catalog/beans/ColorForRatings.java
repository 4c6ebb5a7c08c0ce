package catalog.beans;

import android.graphics.Color;

/**
 * Colour of a rating box: red below 2, orange below 3, green from 3.
 */
public class ColorForRatings {

    public static int getColorByRatingType(float rating) {
        if (rating < 2) {
            return Color.parseColor("#e53935");
        } else if (rating < 3) {
            return Color.parseColor("#fb8c00");
        }
        return Color.parseColor("#388e3c");
    }
}
