package com.dortevel.master.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers shared by the framework: network state, colours, sizes, form data.
 */
public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "#RRGGBB", "#AARRGGBB" or the same without "#"; black when the text is no colour. */
    public static int parseColor(String color) {
        if (color == null) {
            return Color.BLACK;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** The colour, fully opaque (for colour filters on input backgrounds). */
    public static int adjustColor(String color) {
        return parseColor(color) | 0xFF000000;
    }

    /** A rounded button background in the given colour. */
    public static Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(4));
        drawable.setColor(color);
        return drawable;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** A text size (sp) scaled to the screen width, 360 dp being the reference width. */
    public static float getScaledTextSize(int size) {
        float widthDp = getScreenWidth() / Resources.getSystem().getDisplayMetrics().density;
        return size * Math.min(widthDp / 360f, 1.5f);
    }

    public static String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** "mp4" for "http://host/a/video.mp4?x=1"; empty when there is none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot + 1) : "";
    }

    /**
     * The values of a form: one entry per component, keyed by component id, holding the
     * component's JSON and, as "value", the user's input (ComponentHolder.formComponentValue).
     */
    public static JSONObject getFormJson(ArrayList<ComponentHolder> components) {
        JSONObject form = new JSONObject();
        for (ComponentHolder holder : components) {
            try {
                JSONObject field = new JSONObject(holder.componentJsonObject == null ? "{}" : holder.componentJsonObject.toString());
                if (holder.formComponentValue != null) {
                    field.put("value", holder.formComponentValue);
                }
                form.put("" + holder.component.componentId, field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return form;
    }

    /** Forgets the screens' stored content, so that each screen loads its data again. */
    public static void clearData() {
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            db.clearComponents();
        } finally {
            db.close();
        }
    }
}
