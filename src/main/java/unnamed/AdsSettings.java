package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public final class AdsSettings {
	/**
	 * Builds an alarm notification that opens intent when tapped and goes away then. On API 26+ it
	 * is posted on channel (created here; "" is the default channel "events").
	 */
	public static Notification buildNotification(NotificationManager manager, Context context, String title, String ticker, String text, PendingIntent intent, int defaults, String channel) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = channel.equals("") ? "events" : channel;
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle(title).setTicker(ticker)
				.setContentText(text).setContentIntent(intent).setDefaults(defaults).setAutoCancel(true).build();
	}

	/** true from API 21 (the ad activity then needs no task-reset flag) */
	public static boolean isEnabled() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/** ad overlays need API 14 */
	public static boolean isOverlaySupported() {
		return Build.VERSION.SDK_INT >= 14;
	}
}
