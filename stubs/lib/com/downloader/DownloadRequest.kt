// Stand-in for the unserved library PRDownloader (DownloadRequest and its listeners): only the
// members this app calls. start() hands the download to OkHttp, writes the file and reports on
// the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

class DownloadRequest internal constructor(
    private val url: String,
    private val dirPath: String,
    private val fileName: String,
    private val headers: Map<String, String>
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var startListener: OnStartOrResumeListener? = null
    private var cancelListener: OnCancelListener? = null
    private var progressListener: OnProgressListener? = null

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener): DownloadRequest {
        startListener = listener
        return this
    }

    /** Nothing pauses a download here, so this listener is never called. */
    fun setOnPauseListener(listener: OnPauseListener): DownloadRequest = this

    /** Called if the OkHttp call is cancelled. */
    fun setOnCancelListener(listener: OnCancelListener): DownloadRequest {
        cancelListener = listener
        return this
    }

    /** Called at most every 100 ms while the file is written. */
    fun setOnProgressListener(listener: OnProgressListener): DownloadRequest {
        progressListener = listener
        return this
    }

    /** Starts the download and returns its id. */
    fun start(listener: OnDownloadListener): Int {
        // Each start() takes the next number from a counter shared by all requests, so starting
        // the same url, folder and file name twice gives two ids; PRDownloader instead derives the
        // id from the url, folder and file name, so a repeat gets the same id.
        val id = nextId.incrementAndGet()
        mainHandler.post { startListener?.onStartOrResume() }
        val request = Request.Builder().url(url).apply {
            headers.forEach { (name, value) -> header(name, value) }
        }.build()
        PRDownloader.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    if (call.isCanceled()) cancelListener?.onCancel() else listener.onError(Error(0, e.message))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(dirPath, fileName)
                try {
                    response.use {
                        if (!it.isSuccessful) {
                            mainHandler.post { listener.onError(Error(it.code, it.message)) }
                            return
                        }
                        val body = it.body!!
                        write(body.byteStream(), body.contentLength(), file)
                    }
                    mainHandler.post { listener.onDownloadComplete() }
                } catch (e: IOException) {
                    file.delete()
                    mainHandler.post {
                        if (call.isCanceled()) cancelListener?.onCancel() else listener.onError(Error(0, e.message))
                    }
                }
            }
        })
        return id
    }

    private fun write(input: java.io.InputStream, total: Long, file: File) {
        file.parentFile?.mkdirs()
        var written = 0L
        var lastReport = 0L
        // The file is always written afresh from its first byte, with no partial download kept to
        // resume from, unlike PRDownloader, which can pause a download and resume it later.
        file.outputStream().use { out ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
                written += read
                val now = SystemClock.uptimeMillis()
                if (progressListener != null && now - lastReport >= 100) {
                    lastReport = now
                    val progress = Progress(written, total)
                    mainHandler.post { progressListener?.onProgress(progress) }
                }
            }
        }
    }

    private companion object {
        val nextId = AtomicInteger()
    }
}
