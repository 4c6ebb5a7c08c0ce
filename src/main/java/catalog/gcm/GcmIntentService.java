/*
 * Turns a GCM data message into a status-bar notification. onHandleIntent parses the "message"
 * extra as JSON and stores its text, heading and layout type in instance fields. For layout "1" it
 * starts an image load on the main thread, and onImageLoaded stores the bitmap before calling
 * sendNotification to build a big-picture notification. Any other layout posts a big-text
 * notification at once. sendNotification reads only those shared fields, so they must be set
 * before it runs.
 */
package catalog.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import catalog.listener.NotificationImageLoaded;
import catalog.utils.CustomImageLoader;
import catalog.utils.Utility;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.activity.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class GcmIntentService extends IntentService implements
		NotificationImageLoaded {

	/**
	 * Key of the extra that holds the JSON payload; the same string is also the JSON key of the
	 * body text inside it.
	 */
	private static final String MESSAGE = "message";
	/**
	 * message, heading and layoutType are filled from the payload in onHandleIntent and read later
	 * by sendNotification, possibly after an asynchronous image load.
	 */
	private String message;
	private String heading;
	private String layoutType;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder notification;

	public GcmIntentService() {
		// The name IntentService gives its worker thread.
		super("GcmIntentService");
	}

	public Bitmap bigBitmap = null;
	/**
	 * Picture for layout "1": it is null until onImageLoaded sets it just before sendNotification
	 * shows it.
	 */
	private Bitmap bitmap = null;

	private void sendNotification() {
		final Intent intent = new Intent(getBaseContext(), MainActivity.class);
		// Tapping opens MainActivity in a fresh task, which clears the activities of any existing
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent;
		// Every notification uses request code 0, so with FLAG_UPDATE_CURRENT all of them share
		// one PendingIntent whose intent is replaced by the latest one, and FLAG_ONE_SHOT lets it
		// fire only once.
		contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

		NotificationCompat.Builder notification;
		// Layout "1" (case ignored) gets BigPictureStyle with the loaded bitmap and the message as
		// summary. Any other value gets BigTextStyle so long text can expand. Both styles take
		// their accent from the "theme_color" preference via Color.parseColor, e.g. "#FF5722".
		if (layoutType.equalsIgnoreCase("1")) {
			notification = new NotificationCompat.Builder(
					this)
					.setContentTitle(heading)
					.setContentText(message)
					.setLargeIcon(icon)
					.setColor(Color.parseColor(Utility.getAppPreferences(getApplicationContext()).getString("theme_color", "")))
					.setStyle(
							new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(
									message)).setSound(uri)
					.setAutoCancel(true)
					.setContentIntent(contentIntent);
		} else {
			notification = new NotificationCompat.Builder(this)
					.setContentTitle(heading).setContentText(message)
					.setAutoCancel(true)
					.setLargeIcon(icon)
					.setSound(uri)
					.setColor(Color.parseColor(Utility.getAppPreferences(getApplicationContext()).getString("theme_color", "")))
					.setContentIntent(contentIntent)
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									message));
		}

		// Android 8 and later show a notification only on its channel
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// The channel is created on every call, and creating it again with unchanged values
			// has no effect.
			android.app.NotificationChannel channel = new android.app.NotificationChannel("push",
					getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			notification.setChannelId("push");
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A notify with an id that is already showing replaces that notification.
		mNotificationManager.notify(
				Utility.getCurrentNotificationId(getBaseContext()),
				notification.build());

	}

	@Override
	public void onImageLoaded(Bitmap result) {
		// The bitmap is stored first because sendNotification reads the field, not this argument.
		bitmap = result;
		sendNotification();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		Log.e("###TAG", "###pushrecivedIntentservice");

		// Calling isEmpty unparcels the bundle. An intent without extras is not processed further.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Just ignore any message
			 * types you're not interested in, or that you don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// send errors are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// deleted-message notices are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// The extra must be a JSON object with string keys message, layoutType and
				// heading. If any key is missing, getString throws, and the catch below drops the
				// push with no notification.
				if (extras.getString(MESSAGE) != null
						&& !extras.getString(MESSAGE).isEmpty()) {
					try {
						String message = extras.getString(MESSAGE);
						JSONObject jsonmodel = new JSONObject(message);
						this.message = jsonmodel.getString("message");
						this.layoutType = jsonmodel.getString("layoutType");
						this.heading = jsonmodel.getString("heading");
					

						// Example: layoutType "2" posts a big-text notification at once. With
						// layoutType "1", imageUrl is parsed and loaded, and the notification
						// waits for onImageLoaded. An empty or malformed imageUrl posts nothing.
						if (layoutType.equalsIgnoreCase("1")) {
							String url = jsonmodel.getString("imageUrl");
							if (url != null && !url.equalsIgnoreCase("")) {
								
								URL imageUrl;
								try {
									imageUrl = new URL(url);
								
							
									// This method runs on the worker thread, so a main-looper
									// Handler starts the loader on the main thread. The loader is
									// given this service, which implements
									// NotificationImageLoaded.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											new CustomImageLoader(GcmIntentService.this).execute(imageUrl);
										}
									});
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}

							}
						} else {
							sendNotification();
						}

					} catch (Exception e) {
						// Any parse or build failure is printed and the push is dropped.
						e.printStackTrace();
					}
				}
			}
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

}
