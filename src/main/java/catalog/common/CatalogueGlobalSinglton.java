/*
 * Holds one shared, lazily created object of public mutable settings: app and device ids, version
 * strings, terms URL, UI handles, a Google API client and merchant values. getInstance builds the
 * object on its first call, takes no lock, and returns the same object after that.
 */
package catalog.common;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CatalogueGlobalSinglton {
    public String appId = "";
    public String tncUrl = "http://www.shop.example/";
    public String deviceId = "";
    public String platform = "1";
    public String app_version = "1.2";
    public String api_version = "1.0.0";
    public FragmentManager fragmentManager;
    public Toast toast;
    /**
     * Copies AppGlobals' mainActivity when getInstance first builds this object; later changes to
     * mainActivity are not seen here.
     */
    public Activity Activity = AppGlobals.getInstance().mainActivity;
    private static CatalogueGlobalSinglton globalSinglton = null;
    public int isFromWizard = 0;
    public String unit_id;
    public int appType;
    public GoogleApiClient mClient;
    public HashMap<String, String> icons;
    public Set<String> oneTimeAddShow;
    public ArrayList<String> addScreenIdOneTimeAppInsance;
    /**
     * Stays null until some caller assigns it, so readers must handle null.
     */
    public String key = null;
    public String merchantId = "YOUR_MERCHANT_ID";
    public String merchantAccessCode = "YOUR_MERCHANT_ACCESS_CODE";
    public static CatalogueGlobalSinglton getInstance(){
        if(globalSinglton==null){
            globalSinglton = new CatalogueGlobalSinglton();
        }
        return globalSinglton;
    }
}
