/*
 * Static helpers shared by the catalogue screens, most reaching the application context and main
 * activity through AppGlobals. Theme, text and discount colours are hex strings in the app
 * preferences, read through prefColor with a fallback colour when a value is missing or
 * unreadable. The cart helpers chain: getSubtotal sums the lines, and getTotalAmountBasisOfTaxes
 * takes that subtotal and a coupon and applies the stored tax rates. Other helpers cover toasts,
 * dp-to-pixel sizes, permission requests, the stored category list, sharing through a dialog of
 * apps and creating screens by class name.
 */
package catalog.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import catalog.adapter.ShareIntentDialogAdapter;
import catalog.beans.CartTotalAmountWithTaxes;
import catalog.beans.Cart_Bean;
import catalog.beans.Main_Catagory;

import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.instappy.riyaz.tv.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Helpers of the catalogue: its preferences, theme colours, icon font, toasts, sizes, sharing,
 * cart totals.
 */
public class Utility {

    public static SharedPreferences getAppPreferences(Context context) {
        // A null context falls back to the application context, so callers without one still reach
        // the same preferences file.
        if (context == null) {
            context = AppGlobals.getInstance().context;
        }
        return context.getSharedPreferences(Constants.PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    private static Context context() {
        return AppGlobals.getInstance().context;
    }

    public static void displayToastMessage(int resId) {
        Toast.makeText(context(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void displayToastMessage(String message) {
        Toast.makeText(context(), message, Toast.LENGTH_SHORT).show();
    }

    private static int prefColor(String key, int defaultColor) {
        String color = getAppPreferences(context()).getString(key, "");
        // A missing key reads as the empty default, so it also takes the fallback colour.
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        try {
            return hexToColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static int getThemeColor() {
        return prefColor(Constants.APP_THEME_COLOR, ContextCompat.getColor(context(), R.color.app_default));
    }

    public static int getTextColor() {
        return prefColor(Constants.APP_TEXT_COLOR, Color.BLACK);
    }

    public static int getDiscountColor() {
        // With no discount colour stored, discount text follows the text colour, which is black
        // when that is also unset.
        return prefColor(Constants.APP_DISCOUNT_TEXT_COLOR, getTextColor());
    }

    public static int hexToColor(String hex) {
        // Hex is accepted with or without the leading #, so "FF0000" and "#FF0000" parse alike.
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue and saturation stay the same while value drops to 80%, for example from 1.0 to 0.8;
        // alpha is kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The icon font whose glyphs the *_icon strings are. */
    public static Typeface getFont() {
        return AppGlobals.getInstance().fonts.getIconTypeface();
    }

    public static Typeface getFont(Context context) {
        return getFont();
    }

    public static boolean isNetworkConnectionAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context == null ? context() : context);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True when granted; otherwise asks the user for it and answers false. */
    public static boolean checkPermission(String permission) {
        Activity activity = AppGlobals.getInstance().mainActivity;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The outcome arrives later in the activity's onRequestPermissionsResult under
        // Constants.PERMISSION_REQUEST_CODE, not in this return value.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, Constants.PERMISSION_REQUEST_CODE);
        return false;
    }

    /** The catalogue's top categories, stored by the splash from the app basics reply. */
    public static ArrayList<Main_Catagory> getCategories() {
        String json = AppGlobals.getInstance().preferences.getCategoryJson();
        if (json == null || json.isEmpty()) {
            return new ArrayList<Main_Catagory>();
        }
        ArrayList<Main_Catagory> categories = new Gson().fromJson(json, new TypeToken<ArrayList<Main_Catagory>>() {
        }.getType());
        // Gson can return null, and an empty list is returned instead so callers can iterate.
        return categories == null ? new ArrayList<Main_Catagory>() : categories;
    }

    public static void setBackground(View view) {
        view.setBackgroundColor(getThemeColor());
    }

    public static float pxFromDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxFromDp(float dp) {
        return pxFromDp(context(), dp);
    }

    /** App indexing of a viewed product or list: no indexing service is available here. */
    public static void addTagToGoogleIndex(String title, String id, String isCategory, String isChildCategory) {
    }

    /** Offers the apps that can share text (ShareIntentDialogAdapter); the one picked gets the title, text and link. */
    public static void performShareComponentView(final Activity activity, String title, String link, String imageUrl,
                                                 String text, Uri imageUri) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link goes on its own line after the text, and a null text or empty link adds
        // nothing; text "Hi" with link "x" gives "Hi\nx".
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (link == null || link.isEmpty() ? "" : "\n" + link));
        // The targets are copied into one list, so the dialog's rows and the click handler share
        // one order and which indexes both.
        final ArrayList<ResolveInfo> targets = new ArrayList<ResolveInfo>(activity.getPackageManager().queryIntentActivities(intent, 0));
        new AlertDialog.Builder(activity).setTitle(title)
                .setAdapter(new ShareIntentDialogAdapter(activity, targets), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo target = targets.get(which).activityInfo;
                        // Naming the class sends the intent straight to the app the user picked.
                        intent.setClassName(target.packageName, target.name);
                        activity.startActivity(intent);
                    }
                }).show();
    }

    public static Uri UriFromUrl(String url) {
        return url == null ? null : Uri.parse(url);
    }

    public static String removeCommas(String value) {
        return value == null ? null : value.replace(",", "");
    }

    /** Sum of the cart lines: the offer price (else the actual price) times the quantity. */
    public static float getSubtotal(ArrayList<Cart_Bean> items) {
        float subtotal = 0;
        for (Cart_Bean item : items) {
            // An empty offer price means the actual price is used, the same rule as the wishlist
            // rows.
            String price = item.getPrice() == null || item.getPrice().isEmpty() ? item.getActualPrice() : item.getPrice();
            try {
                // Commas are stripped first, so "1,299" at quantity 2 adds 2598; a price that
                // still fails to parse is logged and left out.
                subtotal += Float.parseFloat(removeCommas(price)) * item.getQuantity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subtotal;
    }

    /**
     * Subtotal less the coupon, plus service tax and VAT at the rates (percent) stored under
     * Constants.TAX_JSON as {"service_tax": rate, "vat_tax": rate}.
     */
    public static CartTotalAmountWithTaxes getTotalAmountBasisOfTaxes(float subtotal, float coupon) {
        float serviceRate = 0, vatRate = 0;
        try {
            // A missing preference reads as "{}", and a rate absent from the JSON counts as 0.
            JSONObject taxes = new JSONObject(getAppPreferences(context()).getString(Constants.TAX_JSON, "{}"));
            serviceRate = (float) taxes.optDouble("service_tax", 0);
            vatRate = (float) taxes.optDouble("vat_tax", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taxes apply after the coupon: a subtotal of 1000, a coupon of 100, 10% service tax and
        // 5% VAT give 90 and 45, for a total of 1035.
        float amount = subtotal - coupon;
        float serviceTax = amount * serviceRate / 100;
        float vatTax = amount * vatRate / 100;
        return new CartTotalAmountWithTaxes(serviceRate, serviceTax, vatRate, vatTax, amount + serviceTax + vatTax);
    }

    public static int getCurrentNotificationId(Context context) {
        SharedPreferences prefs = getAppPreferences(context);
        // The counter is incremented and stored on each call, so each id is new, starting at 1.
        int id = prefs.getInt(Constants.NOTIFICATION_ID, 0) + 1;
        prefs.edit().putInt(Constants.NOTIFICATION_ID, id).apply();
        return id;
    }

    /** A new screen by its simple name: framework screens when isMerge, else catalogue screens. */
    public static Fragment createFragmentByClass(String simpleName, boolean isMerge) {
        String pkg = isMerge ? "com.dortevel.master.fragment.screen." : "catalog.ui.fragment.";
        try {
            // newInstance needs a public no-argument constructor; any failure, such as an unknown
            // name, returns null.
            return (Fragment) Class.forName(pkg + simpleName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
