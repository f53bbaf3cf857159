/*
 * A circular avatar widget that shows either a remotely loaded image or a text label on a tinted
 * circle, plus an optional status badge. Every constructor inflates the child views and applies
 * the styled attributes before any setter can run. The image and text views are never both
 * visible: setupView flips which one shows, and the setters and Glide callbacks call it.
 * setAvatarFromId builds the avatar URL from an id and passes it to setAvatarFromUrl, which loads
 * the image with a session header. Most setters return the view itself, so calls can be chained.
 */
package vn.cyretro.taskgov.customview.avatars

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovConstant
import vn.cyretro.taskgov.utils.PreferenceHelper

class AvatarView : ConstraintLayout {

    /**
     * These are assigned in initViews, which every constructor calls, so they are set before any
     * public method can touch them.
     */
    lateinit var ivImageAvatar: AppCompatImageView
    lateinit var tvTextAvatar: TextView
    lateinit var ivAvatarStatus: AppCompatImageView

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the layout's children become children of this view, and the
        // findViewById lookups below search them.
        val view = LayoutInflater.from(context).inflate(R.layout.view_avatar, this, true)
        ivImageAvatar = view.findViewById(R.id.ivImageAvatar)
        tvTextAvatar = view.findViewById(R.id.tvTextAvatar)
        ivAvatarStatus = view.findViewById(R.id.ivAvatarStatus)

        // Absent attributes fall back to defaults: no text, the bg_circle_red background, and the
        // large text appearance. The array must be recycled once all reads are done.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarView)

        tvTextAvatar.text = typedArray.getString(R.styleable.AvatarView_avatarViewText)
        val background = typedArray.getDrawable(R.styleable.AvatarView_avatarViewTextBackground)
            ?: ContextCompat.getDrawable(context, R.drawable.bg_circle_red)
        tvTextAvatar.background = background
        val isLargeFont = typedArray.getBoolean(R.styleable.AvatarView_avatarViewIsFontLargeOrNormal, true)
        if (isLargeFont) {
            TextViewCompat.setTextAppearance(tvTextAvatar, R.style.TextLargeWhiteBold)
        } else {
            TextViewCompat.setTextAppearance(tvTextAvatar, R.style.TextNormalWhiteBold)
        }
        // -1 marks the size as not set. The value is already in pixels, so it is applied as px to
        // avoid scaling it twice. It is set after the text appearance so it overrides the style's
        // size.
        val fontSize = typedArray.getDimension(R.styleable.AvatarView_android_textSize, -1f)
        if (fontSize > -1f) tvTextAvatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        // getResourceId returns the default 0 when the attribute has no resource reference. In
        // that case the appearance's text colour is kept.
        val textColor = typedArray.getResourceId(R.styleable.AvatarView_avatarViewTextColor, 0)
        if (textColor > 0) tvTextAvatar.setTextColor(ContextCompat.getColor(context, textColor))
        typedArray.recycle()

    }

    /**
     * The hidden view is made INVISIBLE rather than GONE, so it still takes part in the constraint
     * layout.
     */
    private fun setupView(isVisibleImage: Boolean) {
        if (isVisibleImage) {
            ivImageAvatar.visibility = View.VISIBLE
            tvTextAvatar.visibility = View.INVISIBLE
        } else {
            tvTextAvatar.visibility = View.VISIBLE
            ivImageAvatar.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds the link for the id stored under USER_ID in preferences.
     */
    fun getLinkAvatar(): String = getLinkAvatar(PreferenceHelper.getInstance().get("USER_ID", String::class.java))

    /**
     * A null id is replaced by "" in the %s slot. The query asks the server for a scaled 160x160
     * image.
     */
    fun getLinkAvatar(idAvatar: String?): String =
        String.format(
            GovConstant.serverUrl("https://api.example/APIS/TaskGoAPI/API/Avatar?avatarID=%s&isScale=true&height=160&width=160"),
            idAvatar ?: ""
        )

    fun resetState(): AvatarView {
        setupView(false)
        tvTextAvatar.text = ""
        ivImageAvatar.setImageDrawable(null)
        ivAvatarStatus.visibility = View.INVISIBLE
        return this
    }

    /**
     * A null id only switches to the text side. Any text set earlier stays in place.
     */
    fun setAvatarFromId(it: String?): AvatarView {
        if (it == null) {
            setupView(false)
            return this
        }
        return setAvatarFromUrl(getLinkAvatar(it))
    }

    /**
     * With a null url, the view switches to the text side and nothing is loaded.
     */
    fun setAvatarFromUrl(url: String?): AvatarView {
        if (url == null) {
            setupView(false)
            return this
        }
        // The avatar endpoint requires the decrypted session id as a header
        val glideUrl = GlideUrl(
            url, LazyHeaders.Builder()
                .addHeader(
                    "x-sessionid",
                    GovCommon.decrypt(PreferenceHelper.getInstance().get("COOKIE", String::class.java).toString())
                )
                .build()
        )
        // Visibility is decided only when the request finishes. On failure the text side shows, so
        // text set earlier with setTextAvatar acts as the fallback. Both callbacks return false,
        // so Glide still applies the result to ivImageAvatar itself.
        Glide.with(context)
            .load(glideUrl)
            .apply(RequestOptions.circleCropTransform())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    setupView(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    setupView(true)
                    return false
                }
            })
            .into(ivImageAvatar)
        return this
    }


    /**
     * This does not call setupView. If the text side is showing, the bitmap stays hidden until
     * something switches to the image.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        try {
            ivImageAvatar.setImageBitmap(bitmap)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun getDrawable(): Drawable? {
        return ivImageAvatar.getDrawable()
    }

    /**
     * A null resource hides the badge and leaves its last image in place.
     */
    fun setImageCheck(@DrawableRes resource: Int?): AvatarView {
        if (resource == null) {
            ivAvatarStatus.visibility = View.INVISIBLE
        } else {
            ivAvatarStatus.visibility = View.VISIBLE
            ivAvatarStatus.setImageResource(resource)
        }
        return this
    }

    fun setImageDrawable(drawable: Drawable?): AvatarView {
        // A null drawable is a no-op: the current image and visibility are kept, unlike
        // resetState.
        if(drawable==null) return this
        setupView(true)
        ivImageAvatar.setImageDrawable(drawable)
        return this
    }

    fun setImageResource(resId: Int): AvatarView {
        setupView(true)
        ivImageAvatar.setImageResource(resId)
        return this
    }

    /**
     * A non-empty colour string is parsed, and an empty one gets a random colour. If parsing
     * throws, the exception goes to handleException and the text and background stay unchanged.
     */
    fun setTextAvatar(text: String?, colorString: String?, shouldCutText: Boolean = true): AvatarView {
        try {
            val colorInt: Int = if (!colorString.isNullOrEmpty()) {
                GovCommon.parseColor(colorString)
            } else {
                GovCommon.getRandomColor(context)
            }
            return setTextAvatar(text, colorInt, shouldCutText)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return this
    }

    /**
     * Each call loads the bg_circle_red drawable, tints it with colorInt and sets it as the text
     * background. Like setImageBitmap, it does not change which side is visible.
     */
    fun setTextAvatar(text: String?, colorInt: Int, shouldCutText: Boolean = true): AvatarView {
        val background = ContextCompat.getDrawable(context, R.drawable.bg_circle_red)
        try {
            background?.setColorFilter(colorInt, PorterDuff.Mode.SRC)
            tvTextAvatar.background = background
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        try {
            if (text.isNullOrEmpty()) {
                tvTextAvatar.text = ""
            } else {
                // When shouldCutText is true, the shown text is what GovCommon.getShortName
                // returns; when false, the text is shown in full.
                if (shouldCutText) {
                    tvTextAvatar.text = GovCommon.getShortName(text)
                } else {
                    tvTextAvatar.text = text
                }

            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return this
    }
}
