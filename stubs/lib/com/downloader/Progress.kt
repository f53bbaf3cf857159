// Stand-in for the unserved library PRDownloader (Progress): only the members this app calls.
package com.downloader

/** Bytes written so far, of [totalBytes] (-1 when the server does not say). */
class Progress(val currentBytes: Long, val totalBytes: Long)
