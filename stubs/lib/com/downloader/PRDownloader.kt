// Stand-in for the unserved library PRDownloader: only the members this app calls. OkHttp does
// the download; the listeners are called on the main thread.
package com.downloader

import okhttp3.OkHttpClient

object PRDownloader {
    internal val client by lazy { OkHttpClient() }

    /** A request that saves [url] as [fileName] in [dirPath]. */
    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}
