/*
 * Callbacks a file download uses to report progress, completion or failure.
 */
package com.pelmebex.kotlin.update

interface DownloadListener2 {
    fun onProgress(percent: Int, url: String)

    fun onComplete(downloaded: Float, message: String)

    fun onFailure(failureCode: UpdateDownloadRequest.FailureCode)
}
