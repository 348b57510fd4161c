/*
 * Posts a push notification whose tap opens PushRouteActivity with the route path as an extra. It
 * ensures the channel exists first, then uses one time-based number as both the notification id
 * and the PendingIntent request code.
 */
package com.velvenia.heroescamp.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.velvenia.heroescamp.PushRouteActivity
import com.velvenia.heroescamp.R

object NotificationUtil {
    private const val CHANNEL_ID = "push"
    private const val CHANNEL_NAME = "推送消息"

    /** 显示一条推送通知，点击后由 PushRouteActivity 打开 routePath */
    fun showNotification(context: Context, title: String, content: String, routePath: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from Android O onward. Creating one whose id already exists does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The remainder keeps the value within Int range. Two notifications posted in the same
        // millisecond share an id, so the later one replaces the earlier.
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        // NEW_TASK is needed because the context may not be an Activity.
        val intent = Intent(context, PushRouteActivity::class.java)
            .putExtra("routePath", routePath)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_IMMUTABLE exists from API 23. Below that only FLAG_UPDATE_CURRENT is set, which
        // refreshes the extras of a matching PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
            .build()
        manager.notify(id, notification)
    }
}
