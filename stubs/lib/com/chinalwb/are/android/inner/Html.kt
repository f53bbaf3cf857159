// Stand-in for the unserved chinalwb ARE library's Html: only the members this app calls.
// Android's own Html does the parsing.
package com.chinalwb.are.android.inner

import android.text.Spanned

object Html {
    @JvmStatic
    fun fromHtml(source: String, flags: Int): Spanned = android.text.Html.fromHtml(source, flags)

    @JvmStatic
    fun fromHtml(source: String): Spanned =
        fromHtml(source, android.text.Html.FROM_HTML_MODE_LEGACY)
}
