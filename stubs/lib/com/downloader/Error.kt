// Stand-in for the unserved library PRDownloader (Error): only the members this app calls.
package com.downloader

/** Why a download failed: the server's [responseCode] (0 when it was never reached) and a message. */
class Error(val responseCode: Int, val message: String?)
