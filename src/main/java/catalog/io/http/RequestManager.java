package catalog.io.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.a.h;
import com.a.a.a.j;
import com.a.a.n;

public class RequestManager {

    private static RequestManager mRequestManager;
    /** An instance of the Volley request queue. */
    private static n mRequestQueue;
    /** An instance of the Volley image loader. */
    private static h mImageLoader;
    Bitmap bitmap = null;

    private RequestManager() {
    }

    /**
     * Built lazily on first call, then the same instance is always returned.
     */
    public static RequestManager get(Context context){
        if(mRequestManager == null){
            mRequestManager = new RequestManager();
        }
        return mRequestManager;
    }

    /**
     * The queue is made once from the first context given. Later contexts are not used.
     */
    public static n getnstance(Context context){
        if(mRequestQueue == null){
            mRequestQueue = j.a(context);
        }
        return mRequestQueue;
    }
}
