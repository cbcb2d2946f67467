/*
 * Reads device state: whether a network is connected, battery percentage and free space on
 * external storage in megabytes.
 */
package com.evletix.life.tpsl_sdk.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs

object SystemUtils {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when no network is active.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * 剩余电量百分比
     */
    fun getBatteryLeft(context: Context): Int {
        // A null receiver returns the last sticky battery broadcast without registering anything;
        // if there is none the result is 0.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return 0
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Integer percentage, e.g. level 45 of scale 50 gives 90.
        return if (scale > 0) level * 100 / scale else 0
    }

    fun getStorageLeftInMB(context: Context): Long {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        // Whole MiB, truncated.
        return stat.availableBlocksLong * stat.blockSizeLong / (1024 * 1024)
    }
}
