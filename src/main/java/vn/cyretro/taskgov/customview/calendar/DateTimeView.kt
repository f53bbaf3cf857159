/*
 * Compound input view that inflates a date/time text field and a clear icon into itself, taking
 * the field's hint from the hint_text attribute. The clear icon empties the text and then calls
 * the callback set through setConsumer. setText, setBackground and setVisibleClear let the owner
 * drive the inner views from code.
 */
package vn.cyretro.taskgov.customview.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.view_date_time_input.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.GovCommon

class DateTimeView : LinearLayout {
    /**
     * Runs after the clear icon has emptied tvContent; when it is null, clearing happens without
     * notifying anyone.
     */
    private var consumer: (() -> Unit)? = null
    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    /**
     * Property initializers run before a secondary constructor's body, so this already exists when
     * initViews runs; onDetachedFromWindow disposes it.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private fun initViews(context: Context, attrs: AttributeSet? = null) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_date_time_input, this)
        //get styleAttr
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSearchView);
        // The one-argument constructor passes null attrs, so no layout value can supply this hint.
        val hintText: CharSequence? = typedArray.getString(R.styleable.CustomSearchView_hint_text)
        view.findViewById<TextView>(R.id.tvContent).hint = hintText
        view.findViewById<AppCompatImageView>(R.id.ivClear).setOnClickListener {
            view.findViewById<TextView>(R.id.tvContent).text = null
            consumer?.invoke()
        }
        typedArray.recycle()
    }

    override fun onDetachedFromWindow() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        super.onDetachedFromWindow()
    }

    /**
     * Applies the resource to the inner lnContainer, not to this view.
     */
    fun setBackground(res: Int) {
        this.lnContainer.setBackgroundResource(res)
    }

    fun setConsumer(consumer: (() -> Unit)?) {
        this.consumer = consumer
    }

    fun setText(text: String?) {
        // Exceptions go to GovCommon.handleException instead of reaching the caller.
        try {
            this.tvContent.text = text
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun setVisibleClear(visibility:Int){
        this.ivClear.visibility = visibility
    }


}
