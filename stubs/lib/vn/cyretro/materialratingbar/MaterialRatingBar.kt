// Stand-in for the maker's own unserved library materialratingbar: only the members this app
// calls. A plain rating bar, styled by the theme's ratingBarStyle.
package vn.cyretro.materialratingbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

class MaterialRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatRatingBar(context, attrs)
