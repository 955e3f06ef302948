/*
 * Keeps an ongoing notification on screen, built from a custom RemoteViews layout that shows the
 * current ActiveInfo: title, message, an optional button, a cover image and a click target.
 * onCreate builds the notification and, on Android O and above, its silent low-importance channel.
 * onStartCommand marks the service foreground, fills the layout without posting it, and promotes
 * the service to foreground when the "book_card" preference is on. Later changes come through the
 * activeInfo setter or ActiveBinder.update, which both write into the one mutable mActiveInfo and
 * re-render through updateNotification. The companion object wraps the start, stop and bind calls
 * and tracks liveness in isAlive.
 */
package com.ll.fishreader.active

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.ServiceCompat
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import com.base.lib.app.ui.notification.NotificationStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.NotificationTarget
import com.ll.fishreader.R
import com.ll.fishreader.push.service.NotificationEventService
import com.ll.fishreader.utils.DisplayUtils
import com.ll.fishreader.utils.LogUtil
import com.ll.fishreader.utils.PreferenceUtils
import com.ll.fishreader.utils.ThemeUtils
import com.ll.fishreader.utils.VersionUtils

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ActiveService : Service() {
    /**
     * Gates updateNotification. It is set true only in onStartCommand and false in onDestroy, so
     * binder updates made before the first start command render nothing.
     */
    private var foreground: Boolean = false

    private lateinit var remoteViews: RemoteViews
    private lateinit var activeNotification: Notification
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var cornerTransformation: RoundedCornersTransformation

    /**
     * This one instance is mutated in place by the setter and the binder, never replaced. onCreate
     * overwrites its title with the app name.
     */
    private val mActiveInfo = ActiveInfo(content = "你有一本免费小说未读>>", url = "openApp&re=4")

    private var forceRefreshByNet: Boolean = false
    private val notificationId = 200

    /**
     * Makes sure the "show" event is reported only for the first successful post after the service
     * is created.
     */
    private var notifyFirst: Boolean = true

    override fun onCreate() {
        super.onCreate()

        isAlive = true

        notificationManager = NotificationManagerCompat.from(this)

        remoteViews = RemoteViews(packageName, R.layout.notification_keep_read)

        // Rounds the corners of cover bitmaps by 2dp. It is reused for every cover load.
        cornerTransformation = RoundedCornersTransformation(Glide.get(this).bitmapPool, DisplayUtils.dpToPx(2F), 0)

        activeNotification = NotificationCompat.Builder(this, CHANNEL)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(null)
                .setContent(remoteViews).build()

        // The builder above already refers to CHANNEL. On O and above the channel must exist
        // before anything is posted on it, and its sound, vibration and lights are turned off to
        // match the silent notification.
        if (VersionUtils.isAboveO()) {
            val channel = NotificationChannel(CHANNEL, "持续阅读", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            channel.enableVibration(false)
            channel.enableLights(false)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        mActiveInfo.title = getString(R.string.app_name)
    }

    override fun onBind(intent: Intent?): IBinder? = ActiveBinder()

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (LogUtil.DEBUG) {
            LogUtil.d(CHANNEL, "onStartCommand")
        }

        foreground = true
        forceRefreshByNet = intent.getBooleanExtra(EXTRA_KEY_FORCEREFRESHBYNET, false)

        // With refresh false the layout and click intent are filled in but notify is not called.
        // startForeground below is what first puts the notification on screen.
        updateNotification(notificationId, false)

        // When "book_card" is off, the service keeps running but no notification is shown.
        if (PreferenceUtils.getInstance().getBoolean("book_card", true)) {
            try {
                startForeground(notificationId, activeNotification)
            } catch (e: Exception) {
                stopSelf()
                return super.onStartCommand(intent, flags, startId)
            }

        }

        ActiveManager.getInstance().refresh()

        // After the process is killed, the system redelivers the last start intent, so the service
        // restarts with the same extras.
        return Service.START_REDELIVER_INTENT
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Returning true makes later binds go through onRebind instead of onBind.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        foreground = false
        // Clearing isAlive makes notifyPENotice stop sending start intents to a destroyed service.
        isAlive = false
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    /**
     * Writes mActiveInfo into remoteViews. It posts the notification only when refresh is true;
     * otherwise it only prepares the layout for a later startForeground or notify.
     */
    private fun updateNotification(notificationId: Int, refresh: Boolean) {
        if (activeNotification != null && foreground) {
            remoteViews.setTextViewText(R.id.notification_title, mActiveInfo.title)

            remoteViews.setTextViewText(R.id.notification_message, mActiveInfo.content)

            if (TextUtils.isEmpty(mActiveInfo.buttonText)) {
                remoteViews.setViewVisibility(R.id.notification_button, View.GONE)
            } else {
                remoteViews.setViewVisibility(R.id.notification_button, View.VISIBLE)
                remoteViews.setTextViewText(R.id.notification_button, mActiveInfo.buttonText)
            }

            if (NotificationStyle.isSystemStyle()) {
                remoteViews.setTextColor(R.id.notification_title, ThemeUtils.getTitleColor(this))
                remoteViews.setTextColor(R.id.notification_message, ThemeUtils.getMessageColor(this))
                remoteViews.setViewVisibility(R.id.notification_bg, View.GONE)
            }

            // The cover size is capped in pixels. For example, at density 3, 40dp is 120px and
            // becomes 80, and 56dp is 168px and becomes 112.
            val target = object : NotificationTarget(this@ActiveService, remoteViews, R.id.notification_cover, Math.min(DisplayUtils.dpToPx(40F), 80), Math.min(DisplayUtils.dpToPx(56F), 112), activeNotification, notificationId) {
                // Shows the error drawable. The updated layout is posted only on a refreshing
                // render.
                override fun onLoadFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                    super.onLoadFailed(e, errorDrawable)

                    remoteViews.setImageViewResource(R.id.notification_cover, R.drawable.ic_book_load_error)

                    if (refresh) {
                        try {
                            notificationManager.notify(notificationId,  activeNotification)
                        } catch (e: Exception) {
                            LogUtil.e(e.message)
                        }
                    }
                }

                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    // super.onResourceReady puts the bitmap into the layout and posts the
                    // notification. On a non-refreshing render the loaded bitmap is dropped, so
                    // the placeholder stays.
                    if (refresh) {
                        try {
                            super.onResourceReady(resource, glideAnimation)
                        } catch (e: Exception) {
                            LogUtil.e(e.message)
                        }
                    }
                }
            }

            // With no image URL, the launcher icon is shown and Glide is not called.
            if (TextUtils.isEmpty(mActiveInfo.imageUrl)) {
                remoteViews.setImageViewResource(R.id.notification_cover, R.drawable.ic_launcher)
            } else {
                Glide.with(this).load(mActiveInfo.imageUrl).asBitmap().transform(cornerTransformation).placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_book_load_error).into(target)
            }

            val url = mActiveInfo.url
            val intent: Intent?

            if (TextUtils.isEmpty(url) || url?.startsWith("openApp") == true) {
                intent = packageManager.getLaunchIntentForPackage(packageName)
                intent?.putExtra("re", NotificationEventService.buildRe(url))
            } else {
                val uri = Uri.parse(mActiveInfo.url)
                intent = Intent(Intent.ACTION_VIEW, uri)

                intent.putExtra(Intent.EXTRA_TITLE, mActiveInfo.title)
                intent.putExtra("from", mActiveInfo.from)
                intent.putExtra("type", 1)
                intent.putExtra("action", "click")
            }

            if (intent != null) {
                // The request code is fixed and FLAG_UPDATE_CURRENT is set, so each render
                // replaces the extras of the same PendingIntent rather than adding a new one.
                remoteViews.setOnClickPendingIntent(R.id.notification_cl, PendingIntent.getActivity(this@ActiveService, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            }

            if (refresh) {
                try {
                    notificationManager.notify(notificationId, activeNotification)
                    if (notifyFirst) {
                        notifyFirst = false
                        NotificationEventService.report("show", mActiveInfo.from, 1, mActiveInfo.title)
                    }
                } catch (e: Exception) {
                    LogUtil.e(e.message)
                }
            }
        }
    }

    /**
     * The getter returns the live shared instance. The setter copies the fields across and
     * re-renders, posting only when "book_card" is on.
     */
    var activeInfo: ActiveInfo
        get() = mActiveInfo
        set(activeInfo) {
            mActiveInfo.copyFrom(activeInfo)

            updateNotification(notificationId, PreferenceUtils.getInstance().getBoolean("book_card", true))
        }

    inner class ActiveBinder : Binder() {
        fun getService(): ActiveService = this@ActiveService

        @JvmOverloads
        fun update(bookId: String, title: String, content: String?, imageUrl: String?, reading: Boolean = true) {
            if (PreferenceUtils.getInstance().getInt(SP_KEY_HAS_ACTIVE, 0) > 0) {
                return
            }

            // Skips re-rendering when the reading state, title and content are unchanged. bookId
            // and imageUrl are not compared, so a change to only those is ignored.
            if (mActiveInfo.visitable == reading && TextUtils.equals(mActiveInfo.title, title) && TextUtils.equals(mActiveInfo.content, content)) {
                return
            }

            mActiveInfo.title = title
            mActiveInfo.content = content

            mActiveInfo.imageUrl = imageUrl
            // This URL does not start with "openApp", so a click takes the ACTION_VIEW branch with
            // these query parameters.
            mActiveInfo.url = "fishreader://openbook?bookid=$bookId&addshelf=0&re=4"
            mActiveInfo.buttonText = if (reading) "正在阅读" else "继续阅读"

            mActiveInfo.visitable = reading

            mActiveInfo.from = "READ"

            updateNotification(notificationId, PreferenceUtils.getInstance().getBoolean("book_card", true))
        }
    }

    companion object {
        private const val CHANNEL = "Active"

        const val SP_KEY_HAS_ACTIVE = "SP_KEY_HAS_ACTIVE"

        /**
         * Set in onCreate and cleared in onDestroy. It is readable without binding.
         */
        var isAlive: Boolean = false

        private const val REQUEST_CODE = 69

        private const val EXTRA_KEY_FORCEREFRESHBYNET = "EXTRA_KEY_FORCEREFRESHBYNET"

        @JvmStatic
        fun startService(context: Context) {
            // Any exception from startService is swallowed, so callers get no sign of failure.
            try {
                context.startService(Intent(context, ActiveService::class.java))
            } catch (ignored: Exception) {

            }
        }

        @JvmStatic
        fun notifyPENotice(context: Context, forceRefreshByNet: Boolean): Boolean {
            if (LogUtil.DEBUG) {
                LogUtil.d(ActiveService.CHANNEL, "notifyPENotice $isAlive $forceRefreshByNet")
            }

            if (isAlive) {
                val intent = Intent(context, ActiveService::class.java)

                try {
                    intent.putExtra(EXTRA_KEY_FORCEREFRESHBYNET, forceRefreshByNet)

                    context.startService(intent)
                } catch (ignored: Exception) {

                }
            }

            return isAlive
        }

        @JvmStatic
        fun stopService(context: Context) {
            context.stopService(Intent(context, ActiveService::class.java))
        }

        @JvmStatic
        fun bindService(context: Context, conn: ServiceConnection) {
            context.bindService(Intent(context, ActiveService::class.java), conn, Context.BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbindService (context: Context, conn: ServiceConnection) {
            context.unbindService(conn)
        }

        /**
         * bind and unbind are aliases for bindService and unbindService.
         */
        @JvmStatic
        fun bind(context: Context, conn: ServiceConnection) = bindService(context, conn)

        @JvmStatic
        fun unbind(context: Context, conn: ServiceConnection) = unbindService(context, conn)
    }
}
