package catalog.io.http;

import android.content.Context;

import catalog.io.listener.AppRequest;
import catalog.utils.Constants;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The URL is the request's postfix only. Headers start empty until setHeaders adds entries.
 */
public class HttpRequestsPayU extends BaseTask<JSONObject> {

    private static HttpRequestsPayU instance = null;
    private Context mContext;
    private AppRequest appRequest;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> mParams = new HashMap<String, String>();
    private Constants.RequestParam requestParam;

    public HttpRequestsPayU(int method, Constants.RequestParam requestParam,
                            Response.Listener<JSONObject> listener,
                            AppRequest appRequest, Map<String, String> params) {

        super(method, requestParam.getOnlyPostFixUrl(),
                listener, requestParam.getRequestTag(), params);

        this.appRequest = appRequest;
        // The caller's map is kept by reference, the same one handed to the superclass.
        this.mParams = params;
        this.requestParam = requestParam;
        // errors reach the same appRequest, through BaseTask's failure path
        setAppRequest(appRequest, requestParam);

    }

    /**
     * Each call builds a new request with its own arguments and keeps it as the shared instance.
     */
    public static HttpRequestsPayU getInstance(int method, Constants.RequestParam requestParam,
                                               Response.Listener<JSONObject> listener,
                                               AppRequest appRequest, Map<String, String> params, boolean isUse) {
        instance = new HttpRequestsPayU(method, requestParam,
                listener, appRequest, params);
        return instance;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(String  key, String value) {
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // With response data, the error becomes one built from those bytes as a default-charset
        // String. Otherwise it is returned as is.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            return new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The response is stored first, so onRequestCompleted sees it through this task.
        setJsonResponse(response);
        appRequest.onRequestCompleted(this, requestParam);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject jsonString = null;
        try {
            // A body that is not a JSON object is a parse error, which takes the failure path.
            jsonString = new JSONObject(new String(response.data));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        return Response.success(
                jsonString,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
