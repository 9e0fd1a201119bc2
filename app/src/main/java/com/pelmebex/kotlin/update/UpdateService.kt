/*
 * Started service that downloads an APK update and shows its state in one custom notification.
 * onStartCommand reads the URL, version and expected MD5 and size from the intent, then starts a
 * DownloadManager download into the external storage root. Listener callbacks drive
 * showNotification: 0 rebuilds the notification, 1–99 update the bar and 100 switches to the
 * install state. On completion, the file is checked against the expected MD5 and size before an
 * install intent is built. The service stops itself after completion or failure.
 */
package com.pelmebex.kotlin.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.pelmebex.core.R
import com.pelmebex.core.util.FileUtils
import com.pelmebex.core.util.NotificationHelper
import com.pelmebex.core.util.SysInfo
import java.io.File
import java.text.SimpleDateFormat

class UpdateService : Service() {
    /**
     * These fields are filled from intent extras in onStartCommand and read later by the download
     * callbacks and createInstallIntent.
     */
    private var apkUrl = ""
    private var savePath = ""
    private var versionName = ""
    private var expectedMd5 = ""
    private var expectedFileSize = ""
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var remoteViews: RemoteViews? = null

    override fun onBind(intent: Intent?): IBinder? {
        throw KotlinNullPointerException()
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as when the system restarts the service, gets a failure notification, and
        // the service stops.
        if (intent == null) {
            showNotification(getString(R.string.update_download_failed), getString(R.string.update_download_failed), 0)
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        apkUrl = intent!!.getStringExtra("apkUrl")
        versionName = intent.getStringExtra("versionName")
        expectedFileSize = intent.getStringExtra("fileSizeOnline")
        expectedMd5 = intent.getStringExtra("fileMd5Online")
        // The APK is saved directly under the external storage root.
        savePath = Environment.getExternalStorageDirectory().absolutePath

        // Progress 0 builds a fresh notification, which later calls update.
        showNotification(getString(R.string.update_download_start), getString(R.string.update_download_start), 0)
        startDownload()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startDownload() {
        // The listener runs on the looper of this thread, because the request's Handler is created
        // inside download().
        DownloadManager.instance.download(apkUrl, savePath, object : DownloadListener2 {
            // The first update often arrives as 0; for example, 10 KB of 5 MB truncates to 0,
            // which rebuilds the notification instead of updating it.
            override fun onProgress(percent: Int, url: String) {
                showNotification(getString(R.string.update_download_progressing), getString(R.string.update_download_progressing), percent)
            }

            // Progress 100 verifies the file and may launch the installer right away.
            override fun onComplete(downloaded: Float, message: String) {
                showNotification(getString(R.string.update_download_finish), getString(R.string.update_download_finish), 100)
                stopSelf()
            }

            // Failure reuses the 0 path, so the notification is rebuilt showing the start state
            // with the failure ticker.
            override fun onFailure(failureCode: UpdateDownloadRequest.FailureCode) {
                showNotification(getString(R.string.update_download_failed), getString(R.string.update_download_failed), 0)
                stopSelf()
            }
        })
    }

    /**
     * The progress value selects the branch: 0 creates the builder and views, 1–99 edit the
     * existing RemoteViews, 100 shows the finished text with an install intent, and any other
     * value clears the builder's progress.
     */
    private fun showNotification(ticker: String, description: String, progress: Int) {
        if (progress == 0) {
            notificationBuilder = NotificationCompat.Builder(this)
            remoteViews = RemoteViews(packageName, R.layout.notification_update)
            notificationBuilder?.setSmallIcon(R.drawable.icon)
                    ?.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon))

            // Shows the time the notification was built, in the default locale's HH:mm.
            val simpleDateFormat = SimpleDateFormat("HH:mm")
            val dateStr: String = simpleDateFormat.format(System.currentTimeMillis())
            remoteViews?.setTextViewText(R.id.tv_when_time, dateStr)
            // Fixed text is followed by the version name from the intent.
            remoteViews?.setTextViewText(R.id.tv_content, getString(R.string.app_name) + "最新版本" + versionName)

            // Text colour follows NotificationHelper's white-text check, so the text stays
            // readable on the system background.
            if (NotificationHelper.getInstance().isWhiteNotificationText(this)) {
                remoteViews?.setTextColor(R.id.tv_content, Color.WHITE)
                remoteViews?.setTextColor(R.id.tv_progress, Color.WHITE)
                remoteViews?.setTextColor(R.id.tv_when_time, Color.WHITE)
            } else {
                remoteViews?.setTextColor(R.id.tv_content, Color.BLACK)
                remoteViews?.setTextColor(R.id.tv_progress, Color.BLACK)
                remoteViews?.setTextColor(R.id.tv_when_time, Color.BLACK)
            }
            notificationBuilder?.setContent(remoteViews)
            notificationBuilder?.setAutoCancel(true)
                    ?.setTicker(ticker)
                    ?.setContentIntent(if (progress >= 100) createInstallIntent() else PendingIntent.getActivity(this, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
        } else if (progress > 0 && progress < 100) {
            // These edits only reach the screen because notify() below reposts the builder that
            // holds these RemoteViews.
            remoteViews?.setTextViewText(R.id.tv_progress, "$progress%")
            remoteViews?.setProgressBar(R.id.progress, 100, progress, false)
        } else if (progress == 100) {
            remoteViews?.setViewVisibility(R.id.progress, View.GONE)
            remoteViews?.setTextViewText(R.id.tv_content, getString(R.string.app_name))
            remoteViews?.setTextViewText(R.id.tv_progress, "已下载新版本" + versionName + ",点击安装")
            notificationBuilder?.setContentIntent(createInstallIntent())

        } else {
            notificationBuilder?.setProgress(0, 0, false)
        }
        val notification = notificationBuilder?.build()
        // The fixed id 0 makes every call replace the same notification.
        notificationManager!!.notify(0, notification)
    }

    /**
     * Returns an intent that opens the installer only if the saved file sits inside savePath and
     * matches both expected values. Otherwise it returns an empty intent.
     */
    private fun createInstallIntent(): PendingIntent {
        // Derives the name the same way as the download request, leading slash included, so both
        // point at the same file.
        val fileName: String = if (apkUrl.indexOf("/") >= 0) {
            apkUrl.substring(apkUrl.lastIndexOf("/"))
        } else {
            apkUrl
        }
        val saveFileFullPath = File(savePath, fileName)
        if (!isInsideFolder(File(savePath), saveFileFullPath)) {
            return PendingIntent.getActivity(this, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val realMD5Hash = FileUtils.fileMd5(saveFileFullPath)
        // The size is compared as text, so the extra must equal the string form of
        // FileUtils.fileSize exactly, for example "1048576".
        val realFileSize = FileUtils.fileSize(saveFileFullPath).toString()

        // If either expected value is empty, the install intent is never built.
        if (!TextUtils.isEmpty(expectedMd5) && !TextUtils.isEmpty(expectedFileSize)) {
            if (expectedMd5 == realMD5Hash && expectedFileSize == realFileSize) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Intent.ACTION_VIEW
                // Above API 23, a FileProvider content URI with the ".provider" authority is used,
                // along with a read grant. Older versions pass a file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val contentUri = FileProvider.getUriForFile(this, SysInfo.packageName + ".provider", saveFileFullPath)
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                } else {
                    intent.setDataAndType(Uri.fromFile(saveFileFullPath), "application/vnd.android.package-archive")
                }
                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                // Launches the installer at once and also returns the same intent for the
                // notification tap.
                startActivity(intent)
                return pendingIntent
            }
        }
        return PendingIntent.getActivity(this, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Same canonical-path containment check as the download request, applied to the file about to
     * be verified.
     */
    private fun isInsideFolder(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        val filePath = file.canonicalPath
        return filePath == basePath || filePath.startsWith(prefix)
    }


}
