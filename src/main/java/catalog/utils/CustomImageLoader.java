/*
 * Fetches a picture from a URL on AsyncTask's background thread and passes the decoded bitmap, or
 * null, to a NotificationImageLoaded listener on the main thread. Start it with execute(url); only
 * the first URL is read.
 */
package catalog.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import catalog.listener.NotificationImageLoaded;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one picture off the main thread and hands the bitmap to the listener.
 */
public class CustomImageLoader extends AsyncTask<URL, Void, Bitmap> {

    private final NotificationImageLoaded listener;

    public CustomImageLoader(NotificationImageLoaded listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(URL... urls) {
        try {
            InputStream in = urls[0].openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onImageLoaded(bitmap);
    }
}
