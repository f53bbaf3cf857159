// Stand-in for the unserved library PRDownloader (OnDownloadListener): only the members this app calls.
package com.downloader

interface OnDownloadListener {
    fun onDownloadComplete()

    fun onError(error: Error)
}
