package com.dortevel.master.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font (glyphs such as "\ue179") from assets/fonts/icons.ttf; the default typeface while
 * the app ships no such font.
 */
public class FontProvider {
    public static final String ICON_FONT = "fonts/icons.ttf";

    private final Context context;
    private Typeface iconTypeface;

    public FontProvider(Context context) {
        this.context = context;
    }

    public Typeface getIconTypeface() {
        if (iconTypeface == null) {
            try {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                iconTypeface = Typeface.DEFAULT;
            }
        }
        return iconTypeface;
    }
}
