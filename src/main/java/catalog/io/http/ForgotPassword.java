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

public class ForgotPassword extends BaseTask<JSONObject> {
    private Context mContext;
    private AppRequest appRequest;
    private Constants.RequestParam requestParam;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> mParams;

    public ForgotPassword(int method, String url,
                             Response.Listener<JSONObject> listener,
                             AppRequest appRequest, String requestTag, Map<String, String> params) {
        super(method, url, listener, requestTag, params);
        this.appRequest = appRequest;
        mParams = params;

    }

    /** The request this task answers for: passed on with its reply (and its error, by BaseTask). */
    @Override
    public void setAppRequest(AppRequest appRequest, Constants.RequestParam requestParam) {
        super.setAppRequest(appRequest, requestParam);
        this.appRequest = appRequest;
        this.requestParam = requestParam;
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
        // With response data, the error is replaced by one built from those bytes, decoded as a
        // String in the platform default charset. Otherwise it passes through unchanged.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            return new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The response is stored before the listener is called, so the listener, handed this task,
        // can read it.
        setJsonResponse(response);
        appRequest.onRequestCompleted(this, requestParam);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        JSONObject jsonString = null;
        try {
            // Bytes are decoded with the platform default charset. If the text is not a JSON
            // object, the parse error takes the failure path.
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
