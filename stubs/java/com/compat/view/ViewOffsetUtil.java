// Stand-in for the view offset helper library: gets and sets a view's vertical offset (its translationY).
package com.compat.view;

import android.view.View;

public final class ViewOffsetUtil {

    private ViewOffsetUtil() {
    }

    public static float getOffset(View view) {
        return view.getTranslationY();
    }

    public static void setOffset(View view, int offset) {
        view.setTranslationY(offset);
    }
}
