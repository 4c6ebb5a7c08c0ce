/*
 * Keeps process-wide Volley objects in static fields, each created lazily on its first request.
 * get returns the single RequestManager and ignores its context. getRequestQueue builds one queue
 * on its first call and returns that queue afterwards.
 */
package catalog.io.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

public class RequestManager {

    private static RequestManager mRequestManager;
    /** An instance of the Volley request queue. */
    private static RequestQueue mRequestQueue;
    /** An instance of the Volley image loader. */
    private static ImageLoader mImageLoader;
    Bitmap bitmap = null;

    private RequestManager() {
    }

    public static RequestManager get(Context context){
        if(mRequestManager == null){
            mRequestManager = new RequestManager();
        }
        return mRequestManager;
    }

    public static RequestQueue getRequestQueue(Context context){
        // Only the first caller's context builds the queue, and later contexts are ignored.
        if(mRequestQueue == null){
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }
}
