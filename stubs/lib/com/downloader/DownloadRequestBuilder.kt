// Stand-in for the unserved library PRDownloader (DownloadRequestBuilder): only the members this
// app calls.
package com.downloader

class DownloadRequestBuilder(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    private val headers = LinkedHashMap<String, String>()

    fun setHeader(name: String, value: String): DownloadRequestBuilder {
        headers[name] = value
        return this
    }

    fun build() = DownloadRequest(url, dirPath, fileName, headers)
}
