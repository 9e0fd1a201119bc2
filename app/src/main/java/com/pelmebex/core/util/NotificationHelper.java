package com.pelmebex.core.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

/**
 * 通知栏: 发送普通通知, 判断系统通知的文字是否为浅色
 */
public class NotificationHelper {
	private static final String CHANNEL_ID = "default";

	private static final NotificationHelper instance = new NotificationHelper();

	private NotificationHelper() {
	}

	public static NotificationHelper getInstance() {
		return instance;
	}

	/** 通知渠道(Android 8起需要), 首次使用时创建 */
	public String channelId(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getApplicationInfo().loadLabel(context.getPackageManager()),
						NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		return CHANNEL_ID;
	}

	public void showNotification(Context context, int id, PendingIntent intent, String message, String title,
								 String ticker, int icon, Bitmap largeIcon) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId(context))
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(ticker)
				.setContentIntent(intent)
				.setAutoCancel(true);
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}

	/** 系统通知标题文字是否为浅色(深色通知背景) */
	public boolean isWhiteNotificationText(Context context) {
		TextView textView = new TextView(context);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Material_Notification_Title);
		int color = textView.getCurrentTextColor();
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance > 160;
	}
}
