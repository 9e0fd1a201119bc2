/*
 * Runs app-update downloads one at a time on a cached thread pool, through a single shared
 * instance. A download is accepted only while no request is active. The running request calls
 * finished() when its run ends, which frees the slot for the next download.
 */
package com.pelmebex.kotlin.update

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

class DownloadManager {

    /**
     * Volatile because it is set on the caller's thread and cleared from the worker thread in
     * finished().
     */
    @Volatile
    private var currentRequest: UpdateDownloadRequest? = null
    private val executor: ThreadPoolExecutor

    init {
        executor = Executors.newCachedThreadPool() as ThreadPoolExecutor
    }

    /**
     * While a request is active, further calls are silently ignored, and the caller gets no
     * callback.
     */
    fun download(downloadUrl: String, localPath: String, listener: DownloadListener2) {
        if (currentRequest == null) {
            prepareFile(localPath)
            currentRequest = UpdateDownloadRequest(downloadUrl, localPath, listener)
            executor.submit(currentRequest!!)
        }
    }

    /** Lets the next download start once this one has ended. */
    fun finished(request: UpdateDownloadRequest) {
        // Identity check, so a stale request cannot clear a newer one.
        if (currentRequest === request) {
            currentRequest = null
        }
    }

    /**
     * The folder part is the text up to and including the first "/". For an absolute path such as
     * "/data/x" that part is just "/". Failures to create the file are swallowed.
     */
    fun prepareFile(path: String) {
        val pathOfFile = path.substring(0, path.indexOf("/") + 1)
        val fileOutputFolder = File(pathOfFile)
        if (!fileOutputFolder.exists()) {
            fileOutputFolder.mkdir()
        }
        val fileOutput = File(path)
        if (!fileOutput.exists()) {
            try {
                fileOutput.createNewFile()
            } catch (e: Exception) {}

        }
    }

    companion object {

        private var sharedInstance: DownloadManager? = null
            get() = field
            set(value) {
                field = value
            }

        /**
         * Creates the shared instance when the companion is first used, so instance never sees
         * null.
         */
        init {
            sharedInstance = DownloadManager()
        }

        val instance: DownloadManager
            get() = sharedInstance!!
    }

}
