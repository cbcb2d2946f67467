/*
 * A started-only foreground service: onCreate registers the notification channel where needed and
 * calls startForeground with an icon-only notification, and onBind returns null, so clients cannot
 * bind to it.
 */
package com.evletix.life.tpsl_sdk.upload.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.evletix.life.tpsl_sdk.R

class UploadForegroundService : Service() {

    companion object {
        const val NOTIFICATION_CHANNEL = "tpsl"
        const val NOTIFICATION_ID = 0X100
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("upload_service", "onCreate")
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(NOTIFICATION_CHANNEL,
                    "示例双录", NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.icon_upload_tpsl)
                .build()

        // Promotion happens in onCreate, so it runs once per service instance, not on every start
        // command.
        startForeground(NOTIFICATION_ID, notification)
    }
}
