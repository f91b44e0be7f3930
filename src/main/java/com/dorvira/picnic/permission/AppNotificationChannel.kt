/*
 * Reports whether the app's notification channel can show notifications, and keeps a weak handle
 * on the activity last handed to it. isEnabled checks the app-wide switch first and then, on
 * Android O and later, the channel's own importance. resolve passes that answer on unchanged.
 */
package com.dorvira.picnic.permission

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import java.lang.ref.WeakReference

/**
 * The app's notification channels. [instance] keeps the activity last resumed.
 */
enum class AppNotificationChannel(private val channelId: String) {
    GENERAL("general");

    /**
     * Returns the id given to the constant, e.g. "general" for GENERAL.
     */
    fun getChannelId(context: Context): String = channelId

    /**
     * True when the app may post notifications and, from Android O on, this channel is not turned
     * off. A channel not created yet counts as on.
     */
    fun isEnabled(context: Context): Boolean {
        // The app-wide switch wins: off here means off for every channel.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = manager.getNotificationChannel(getChannelId(context)) ?: return true
            return channel.importance != NotificationManager.IMPORTANCE_NONE
        }
        return true
    }

    /**
     * The state the "Picnic News" switch shows.
     */
    fun resolve(context: Context): Boolean = isEnabled(context)

    /**
     * Holds the activity in the foreground, weakly, so it is not kept alive.
     */
    class CurrentActivity {
        private var activity: WeakReference<Activity>? = null

        fun setCurrentActivity(activity: Activity) {
            this.activity = WeakReference(activity)
        }

        // Null before any activity is set, and after the one set last has been garbage collected.
        fun getCurrentActivity(): Activity? = activity?.get()
    }

    companion object {
        @JvmField
        val instance = CurrentActivity()
    }
}
