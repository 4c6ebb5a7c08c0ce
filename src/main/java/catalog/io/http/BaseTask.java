/*
 * Wraps one catalogue call as a Volley request whose reply is always parsed as a JSONObject. send
 * creates it, sets its listener with setAppRequest and queues it. Volley then calls getParams for
 * the form body and parseNetworkResponse on a worker thread, and finally deliverResponse or
 * deliverError, which store the JSON and call the listener. quantity is spare data a caller may
 * attach for its listener; it is 0 unless set.
 */
package catalog.io.http;

import catalog.io.listener.AppRequest;
import catalog.utils.Constants;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A catalogue request on Volley: posts its form parameters, keeps the JSON reply for the caller and
 * tells its AppRequest listener when the reply (or an error) comes back.
 */
public class BaseTask<T> extends Request<T> {

    private final String requestTag;
    private final Map<String, String> params;
    private JSONObject jsonResponse;
    private AppRequest appRequest;
    private Constants.RequestParam requestParam;
    private int quantity;

    public BaseTask(int method, String url, Response.Listener<T> listener, String requestTag, Map<String, String> params) {
        // No Volley error listener is passed, so failures reach the listener only through the
        // overridden deliverError.
        super(method, url, null);
        this.requestTag = requestTag;
        this.params = params;
        // Lets the queue cancel every request carrying this tag.
        setTag(requestTag);
    }

    public void setAppRequest(AppRequest appRequest, Constants.RequestParam requestParam) {
        this.appRequest = appRequest;
        this.requestParam = requestParam;
    }

    @Override
    public String getTag() {
        return requestTag;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(JSONObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        JSONObject json = null;
        try {
            // The body is decoded with the platform's default charset; text that is not a JSON
            // object becomes a ParseError, which Volley hands to deliverError.
            json = new JSONObject(new String(response.data));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        return Response.success((T) json, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        // Stored before the callback, so the listener can read it with getJsonResponse.
        jsonResponse = (JSONObject) response;
        appRequest.onRequestCompleted(this, requestParam);
    }

    @Override
    public void deliverError(VolleyError error) {
        // On failure jsonResponse stays null, so the listener gets only the task and its
        // RequestParam.
        appRequest.onRequestFailed(this, requestParam);
    }
}
