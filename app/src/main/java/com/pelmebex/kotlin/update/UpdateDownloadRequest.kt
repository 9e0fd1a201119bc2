/*
 * Downloads one URL into a local folder and reports progress, completion and failure to a
 * listener. run() opens an HTTP connection, records the content length, and hands a 200 response
 * stream to the inner ProgressWriter. ProgressWriter writes the file in 10 KB chunks and posts
 * progress, done and error events through a Handler. Listener callbacks therefore run on the
 * looper thread that created the request, not on the worker thread. Whatever the outcome, run()
 * finally tells DownloadManager the request has ended.
 */
package com.pelmebex.kotlin.update

import android.os.Handler
import android.os.Message
import com.pelmebex.core.util.apache.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class UpdateDownloadRequest(
        val downloadUrl: String,
        val localPath: String?,
        val listener: DownloadListener2) : Runnable {
    /**
     * Taken from the response header. HttpURLConnection gives -1 when the length is unknown, and
     * then no progress events are sent.
     */
    var contentLength: Long = 0
        private set
    /**
     * Read in the write loop. Being a val set to true, it never changes.
     */
    val isRunning = true
    private val writer: ProgressWriter = ProgressWriter()


    /**
     * Uses the US locale so the decimal separator is always '.', which lets the caller parse the
     * result back with toFloat().
     */
    fun formatProgress(value: Float): String {
        val decimalFormat = DecimalFormat("0.00000000000", DecimalFormatSymbols(Locale.US))
        return decimalFormat.format(value)
    }

    enum class FailureCode {
        UnKnownHost,
        Socket,
        SocketTimeout,
        connectionTimeout,
        IO,
        HttpResponse,
        Json,
        Interrupted
    }


    private fun download() {
        // If the thread is interrupted before connecting or before reading, nothing is written and
        // no failure is reported. The slot is still released in run().
        if (!Thread.currentThread().isInterrupted) {
            val url = URL(this.downloadUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            val inputStream: InputStream
            // Only the connect timeout is set, at 10 seconds.
            urlConnection.connectTimeout = 10000
            urlConnection.connect()
            contentLength = urlConnection.contentLength.toLong()
            if (!Thread.currentThread().isInterrupted) {
                // Any status other than 200 is reported as HttpResponse, and no file is opened.
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.inputStream
                    writer.writeStream(inputStream)
                } else {
                    writer.notifyFailure(FailureCode.HttpResponse)
                }
            }
        }
    }

    override fun run() {
        try {
            download()
        } catch (e: IOException) {
            writer.notifyFailure(FailureCode.IO)
        } finally {
            DownloadManager.instance.finished(this)
        }
    }

    /**
     * Converts stream writing into listener events posted as Messages. The Handler uses the
     * default constructor, so it binds to the looper of the thread that constructs the request.
     */
    inner class ProgressWriter {
        private var percent: Int = 0
        private val MSG_ERROR = 1
        private val MSG_CONNECTED = 2
        private val MSG_DONE = 3
        private val MSG_CANCEL = 4
        private val MSG_PROGRESS = 5

        /**
         * Running byte total, kept as a Float so the percent division is not an integer division.
         */
        private var downloadedBytes: Float = 0.toFloat()

        private val handler: Handler? = object : Handler() {
            override fun handleMessage(msg: Message) {
                handleMessage2(msg)
            }
        }

        /**
         * Dispatches on message code: error goes to onFailure, progress to onProgress and done to
         * onComplete. Other codes are ignored.
         */
        private fun handleMessage2(msg: Message) {
            if (msg.what == MSG_ERROR) {
                listener.onFailure(msg.obj as FailureCode)
            } else if (msg.what == MSG_PROGRESS) {
                val prog = msg.obj as Int
                notifyProgress(prog)
            } else if (msg.what == MSG_DONE) {
                notifyFinished()
            }
        }

        private fun notifyProgress(prog: Int) {
            listener.onProgress(prog, downloadUrl)
        }

        private fun notifyFinished() {
            listener.onComplete(downloadedBytes, "")
        }

        fun notifyFailure(failureCode: FailureCode) {
            sendMessage(obtainMessage(MSG_ERROR, failureCode))
        }

        /**
         * Without a handler the message is handled inline on the calling thread.
         */
        private fun sendMessage(msg: Message) {
            if (handler != null) {
                handler.sendMessage(msg)
            } else {
                handleMessage2(msg)
            }
        }

        protected fun obtainMessage(msg: Int, response: Any): Message {
            var message: Message
            if (handler != null) {
                message = handler.obtainMessage(msg, response)
            } else {
                message = Message.obtain()
                message.what = msg
                message.obj = response
            }
            return message
        }

        /**
         * Streams the response into localPath under the URL's last path segment, reporting
         * throttled progress and then completion. Any IOException is reported as an IO failure,
         * and both streams are closed in finally.
         */
        fun writeStream(inputStream: InputStream) {
            var fOut: FileOutputStream? = null
            try {
                val fileBuffer = ByteArray(1024 * 10)
                var bytes: Int
                var count = 0
                // The name keeps its leading slash. For example, "a/b/app.apk" gives "/app.apk",
                // which File(localPath, ...) resolves as a child of localPath.
                var fileName = downloadUrl
                if (downloadUrl.indexOf("/") >= 0) {
                    fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"))
                }
                val saveFileFullPath = File(localPath, fileName)
                // A name that resolves outside localPath throws here and ends up as an IO failure.
                if (!isInsideFolder(File(localPath ?: ""), saveFileFullPath)) {
                    throw IOException("Invalid file name: $fileName")
                }
                fOut = FileOutputStream(saveFileFullPath)
                bytes = inputStream.read(fileBuffer)
                while (bytes != -1) {
                    if (isRunning) {
                        fOut.write(fileBuffer, 0, bytes)
                        downloadedBytes += bytes
                        // Progress is computed only while below the declared length, so the final
                        // chunk and unknown-length downloads send none.
                        if (downloadedBytes < contentLength) {
                            // For example, 5120 of 20480 bytes gives 25.0, formatted and parsed
                            // back, then truncated to 25.
                            percent = formatProgress(downloadedBytes / contentLength * 100).toFloat().toInt()
                            // Sends on the first counted chunk and then on every 30th, about every
                            // 300 KB with full 10 KB reads.
                            if (count % 30 == 0 && percent <= 100) {
                                sendProgress(percent)
                            }
                            count++
                        }
                        bytes = inputStream.read(fileBuffer)
                    }
                }
                // Done is sent only after the output is closed, so the listener sees a complete
                // file.
                fOut.close()
                sendFinished()
            } catch (e: IOException) {
                notifyFailure(FailureCode.IO)
            } finally {
                IOUtils.closeQuietly(fOut)
                // A failure closing the input is reported even after done was already sent.
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    notifyFailure(FailureCode.IO)
                }

            }

        }

        private fun sendFinished() {
            sendMessage(obtainMessage(MSG_DONE, ""))
        }

        /**
         * Compares canonical paths, so ".." and symlinks are resolved first. The appended
         * separator stops a sibling such as "/sdcard2" from matching base "/sdcard".
         */
        private fun isInsideFolder(base: File, file: File): Boolean {
            val basePath = base.canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            val filePath = file.canonicalPath
            return filePath == basePath || filePath.startsWith(prefix)
        }

        private fun sendProgress(values: Int) {
            sendMessage(obtainMessage(MSG_PROGRESS, values))
        }

    }
}
