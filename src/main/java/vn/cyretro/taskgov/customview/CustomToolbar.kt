/*
 * A toolbar view that inflates custom_toolbar_layout and configures it from XML attributes. These
 * set the title, a right-hand text, up to five images, colors and an optional chooser row. Clicks
 * on those parts are forwarded to the settable onClickListener, whose methods all default to doing
 * nothing. All attribute handling and click wiring sit inside attrs?.let, so a toolbar built
 * without attributes gets the layout but no styling or click forwarding. The public setters look
 * up their view on each call and only change text or visibility.
 */
package vn.cyretro.taskgov.customview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.GovCommon

class CustomToolbar : FrameLayout {

    /**
     * Used when created in code: attrs is null, so only the layout is added.
     */
    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs)
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the actions its
     * screen uses.
     */
    interface OnClickListener {
        fun actionClickLeft() {

        }

        fun actionClickRight() {

        }

        fun actionClickLeftSecond() {

        }

        fun actionClickRightSecond() {

        }

        fun actionClickCircle() {

        }

        fun actionClickTextRight() {

        }

        fun actionClickChooseOption() {

        }

    }

    /**
     * Read at click time, so it can be assigned after inflation. While null, clicks still run
     * GovCommon.disableView but trigger no action.
     */
    var onClickListener: OnClickListener? = null

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initView(attrs: AttributeSet?) {
        try {
            // Inflated with attachToRoot false and then added, so the layout root becomes this
            // FrameLayout's child.
            addView(LayoutInflater.from(context).inflate(R.layout.custom_toolbar_layout, this, false))
            attrs?.let {
                val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.CustomToolbar)
                val title = typedArray.getString(R.styleable.CustomToolbar_textCustom)
                val textRight = typedArray.getString(R.styleable.CustomToolbar_textRight)
                val leftImage = typedArray.getDrawable(R.styleable.CustomToolbar_srcCustomLeft)
                val leftSecondImage = typedArray.getDrawable(R.styleable.CustomToolbar_srcCustomLeftSecond)
                val rightImage = typedArray.getDrawable(R.styleable.CustomToolbar_srcCustomRight)
                val rightSecondImage =
                    typedArray.getDrawable(R.styleable.CustomToolbar_srcCustomRightSecond)
                val circleImage = typedArray.getDrawable(R.styleable.CustomToolbar_srcImageCircle)
                val enableImageLeft = typedArray.getBoolean(R.styleable.CustomToolbar_enableImageLeft, true)
                val enableImageRight =
                    typedArray.getBoolean(R.styleable.CustomToolbar_enableImageRight, true)
                // Defaults when attributes are absent: colorPrimary for the background and the
                // right text, white for the title, the chooser text and the dropdown icon.
                val colorToolbar = typedArray.getColor(
                    R.styleable.CustomToolbar_colorToolbar,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )
                val colorTextRight = typedArray.getColor(
                    R.styleable.CustomToolbar_colorTextRight,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )
                val colorTextCenter = typedArray.getColor(
                    R.styleable.CustomToolbar_colorTextCenter,
                    ContextCompat.getColor(context, R.color.white)
                )
                val isShowChoose = typedArray.getBoolean(R.styleable.CustomToolbar_isShowChoose, false)
                val textChoose = typedArray.getString(R.styleable.CustomToolbar_textChoose)
                // A color of 0 means no tint was given, and the icon keeps its own colors.
                val colorImageLeft = typedArray.getColor(R.styleable.CustomToolbar_colorImageLeft, 0)
                val colorImageRight = typedArray.getColor(R.styleable.CustomToolbar_colorImageRight, 0)
                // Reads the same colorToolbar attribute again, but with default 0, to tell whether
                // it was set explicitly.
                val colorToolbars = typedArray.getColor(R.styleable.CustomToolbar_colorToolbar, 0)
                findViewById<LinearLayoutCompat>(R.id.lnChoose).visibility =
                    if (isShowChoose) View.VISIBLE else View.GONE
                findViewById<AppCompatTextView>(R.id.tvChoose).text = textChoose
                if (colorToolbars != 0)
                    findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(colorToolbars)
                if (colorImageLeft != 0) {
                    findViewById<AppCompatImageView>(R.id.ivLeft).setColorFilter(
                        colorImageLeft,
                        PorterDuff.Mode.SRC_IN
                    )
                }
                if (colorImageRight != 0) {
                    findViewById<AppCompatImageView>(R.id.ivRight).setColorFilter(
                        colorImageRight,
                        PorterDuff.Mode.SRC_IN
                    )
                }
                findViewById<AppCompatTextView>(R.id.tvTitle).text = title
                findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(colorTextCenter)
                findViewById<AppCompatTextView>(R.id.tvChoose).setTextColor(colorTextCenter)
                // setColorFilter with only a color uses the SRC_ATOP blend mode, unlike the SRC_IN
                // tints above.
                findViewById<AppCompatImageView>(R.id.ivDropDown).setColorFilter(colorTextCenter)
                // A missing left or right main icon is made INVISIBLE, not GONE, so it still takes
                // up its space in the layout.
                if (leftImage != null) {
                    findViewById<AppCompatImageView>(R.id.ivLeft).setImageDrawable(leftImage)
                    findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.INVISIBLE
                }
                if (leftSecondImage != null) {
                    findViewById<AppCompatImageView>(R.id.ivLeftSecond).setImageDrawable(
                        leftSecondImage
                    )
                    findViewById<AppCompatImageView>(R.id.ivLeftSecond).visibility = View.VISIBLE
                    if (rightSecondImage == null) {
                        findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<AppCompatImageView>(R.id.ivLeftSecond).visibility = View.GONE
                }
                if (rightSecondImage != null) {
                    findViewById<AppCompatImageView>(R.id.ivRightSecond).setImageDrawable(
                        rightSecondImage
                    )
                    findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.VISIBLE
                    if (leftSecondImage == null) {
                        findViewById<AppCompatImageView>(R.id.ivLeftSecond).visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.GONE
                }

                if (rightImage != null) {
                    findViewById<AppCompatImageView>(R.id.ivRight).setImageDrawable(rightImage)
                    findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.INVISIBLE
                }
                // Without a circle image, the whole rlAvatar container is hidden, not just the
                // image, and it keeps its space.
                if (circleImage != null) {
                    findViewById<AppCompatImageView>(R.id.ivCircle).setImageDrawable(circleImage)
                } else {
                    findViewById<RelativeLayout>(R.id.rlAvatar).visibility = View.INVISIBLE
                }
                findViewById<AppCompatTextView>(R.id.tvRight).setTextColor(colorTextRight)
                findViewById<RelativeLayout>(R.id.rlBackground).setBackgroundColor(colorToolbar)
                findViewById<AppCompatTextView>(R.id.tvRight).text = textRight
                // All attribute reads happen above, because the TypedArray must not be used after
                // recycle.
                typedArray.recycle()
                // Each handler except the circle first passes the clicked view to
                // GovCommon.disableView and then forwards the click.
                findViewById<AppCompatImageView>(R.id.ivLeft).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickLeft()
                }
                findViewById<AppCompatImageView>(R.id.ivRight).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickRight()
                }
                findViewById<AppCompatImageView>(R.id.ivLeftSecond).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickLeftSecond()
                }
                findViewById<AppCompatImageView>(R.id.ivRightSecond).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickRightSecond()
                }
                findViewById<AppCompatImageView>(R.id.ivCircle).setOnClickListener {
                    onClickListener?.actionClickCircle()
                }
                findViewById<AppCompatTextView>(R.id.tvRight).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickTextRight()
                }
                // The chooser row and the title container both trigger actionClickChooseOption, so
                // tapping the title also opens the option choice.
                findViewById<LinearLayoutCompat>(R.id.lnChoose).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickChooseOption()
                }
                findViewById<RelativeLayout>(R.id.rlTitle).setOnClickListener {
                    GovCommon.disableView(it)
                    onClickListener?.actionClickChooseOption()
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Works after construction whether or not attributes were given, since the layout is always
     * inflated first.
     */
    fun setTextRight(text: String) {
        findViewById<AppCompatTextView>(R.id.tvRight).text = text
    }

    fun setTitle(text: String) {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = text
    }

    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setVisibilityIvLeft(visible: Int) {
        findViewById<AppCompatImageView>(R.id.ivLeft).visibility = visible
    }

    /**
     * Returns the title currently shown, whether it came from XML or from setTitle.
     */
    fun getTitle(): String {
        return findViewById<AppCompatTextView>(R.id.tvTitle).text.toString()
    }
}
