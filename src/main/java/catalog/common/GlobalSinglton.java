/*
 * Holds one shared, lazily created object of public mutable settings, with the same fields as
 * CatalogueGlobalSinglton plus a contact phone number and an action bar padding view. Unlike that
 * class, Activity starts null and must be assigned before it is read. The two classes keep
 * separate objects, so a value set on one is not visible through the other.
 */
package catalog.common;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Class Handling the Globals of the application like app id, app url;
 * Any other constant var, application wide data;
 *
 */
public class GlobalSinglton {
    public String appId = "";
    public String tncUrl = "http://www.shop.example/";
    public String deviceId = "";
    public String platform = "1";
    public String app_version = "1.2";
    public String api_version = "1.0.0";
    public String contactUsPhoneNumber = "";
    public FragmentManager fragmentManager;
    public Toast toast;
    /**
     * Null until assigned by a caller.
     */
    public Activity Activity;
    public View actionbarPadding;
    private static GlobalSinglton globalSinglton = null;
    public int isFromWizard = 0;
    public String unit_id;
    public int appType;
    public GoogleApiClient mClient;
    public HashMap<String, String> icons;
    public Set<String> oneTimeAddShow;
    public ArrayList<String> addScreenIdOneTimeAppInsance;
    public String key = null;
    public String merchantId = "YOUR_MERCHANT_ID";
    public String merchantAccessCode = "YOUR_MERCHANT_ACCESS_CODE";

    /**
     * Builds the object on the first call with no lock, then returns that same object on every
     * later call.
     */
    public static GlobalSinglton getInstance() {
        if (globalSinglton == null) {
            globalSinglton = new GlobalSinglton();
        }
        return globalSinglton;
    }
}
