package catalog.listener;

import android.graphics.Bitmap;

/**
 * Told when the picture of a push notification has been downloaded (null when it failed).
 */
public interface NotificationImageLoaded {
    void onImageLoaded(Bitmap bitmap);
}
