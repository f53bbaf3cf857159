/*
 * Provides a search bar built from an inflated layout with an input field, a clear icon and a
 * cancel label. Typing is debounced: each change cancels the pending timer and schedules a new
 * one, which after the delay posts back to the UI thread to toggle the clear icon and notify the
 * text-change callback. Pressing search, done or Enter hides the keyboard and passes the current
 * text to the search callback, while clearing empties the field and sends an empty query.
 * Callbacks are set through chainable setters, and detaching from the window cancels any pending
 * timer.
 */
package vn.cyretro.taskgov.customview

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import java.util.TimerTask
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility

class SearchView : LinearLayout {
	/**
	 * Debounce delay in milliseconds, read each time a timer is scheduled, so a change applies
	 * from the next edit onward.
	 */
	var timeSearchDelay: Long = 500
	fun setTimeSearchDelay(delay: Int) { timeSearchDelay = delay.toLong() }
	lateinit var etSearch: EditText
	lateinit var ivClear: AppCompatImageView
	private var timer: Timer? = null
	private var onTextChangeConsumer: ((String) -> Unit)? = null

	private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

	private var onCancelConsumer: (() -> Unit)? = null
	private var onSearchConsumer: ((String) -> Unit)? = null

	fun setVisibleCancelButton(visible: Boolean) {
		if (visible) {
			findViewById<TextView>(R.id.tvCancel).visibility = VISIBLE
		} else {
			findViewById<TextView>(R.id.tvCancel).visibility = GONE
		}
	}

	fun setHint(resId: Int) {
		try {
			etSearch.setHint(resId)
		} catch (e: Exception) {
			GovCommon.handleException(e)
		}
	}

	fun setCancelButtonColor(colorRes: Int) {
		findViewById<TextView>(R.id.tvCancel).setTextColor(ContextCompat.getColor(context, colorRes))
	}

	fun setOnTextChangeConsumer(consumer: ((String) -> Unit)?): SearchView {
		this.onTextChangeConsumer = consumer
		return this
	}

	fun setOnSearchConsumer(consumer: ((String) -> Unit)?): SearchView {
		this.onSearchConsumer = consumer
		return this
	}

	fun setOnCancelConsumer(consumer: (() -> Unit)?): SearchView {
		this.onCancelConsumer = consumer
		return this
	}

	constructor(context: Context) : super(context) {
		initViews(context)
	}

	val query: String
		get() {
			return etSearch.text.toString()
		}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initViews(context)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		initViews(context)
	}

	override fun onDetachedFromWindow() {
		if (!mCompositeDisposable.isDisposed) mCompositeDisposable.dispose()
		// Cancelling here keeps a queued timer task from touching the views or invoking callbacks
		// after the view has left the window.
		timer?.cancel()
		timer = null
		super.onDetachedFromWindow()
	}

	private fun initViews(context: Context) {
		val view: View = LayoutInflater.from(context).inflate(R.layout.view_search, this)
		etSearch = view.findViewById(R.id.etSearch)
		ivClear = view.findViewById(R.id.ivClear)
		ivClear.setOnClickListener { onClickClear() }
		etSearch.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
				// Dropping the previous timer means only the last edit within the delay reaches
				// the callback; with the default 500 ms, three keystrokes 200 ms apart yield one
				// callback, 500 ms after the last.
				timer?.cancel()
			}

			override fun afterTextChanged(p0: Editable?) {
				timer = Timer()
				timer?.schedule(object : TimerTask() {
					// Runs on the timer's background thread, so the view work is posted to the UI
					// thread; if the context is not an Activity, nothing is posted.
					override fun run() {
						(context as? Activity)?.runOnUiThread {
							try {
								ivClear.visibility =
									if (StringUtility.isNullOrEmpty(etSearch.text.toString())) GONE else VISIBLE
								onTextChangeConsumer?.invoke(etSearch.text.toString())
							} catch (e: Exception) {
								GovCommon.handleException(e)
							}
						}
					}
				}, timeSearchDelay)
			}
		})

		etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(p0: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				// True only when a key event is present and its key is Enter; a null event yields
				// false.
				val keyCode = event?.keyCode?.let {
					event.keyCode == KeyEvent.KEYCODE_ENTER
				} ?: false
				// intercept Keyboard "Search" and "Enter" clicks
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
					actionId == EditorInfo.IME_ACTION_DONE ||
					keyCode
				) {
					GovCommon.hideKeyboard(etSearch, context)
					onSearchConsumer?.invoke(etSearch.text.toString())
					// Returning true marks the action as consumed, so the editor skips its default
					// handling.
					return true
				}
				return false
			}
		})

		val tvCancel = findViewById<TextView>(R.id.tvCancel)
		tvCancel.setOnClickListener {
			onCancelConsumer?.invoke()
		}
	}

	// onClick
	fun onClickClear() {
		// Setting empty text also fires the text watcher, so after the delay the clear icon is
		// hidden and the text-change callback receives an empty string as well.
		etSearch.setText("")
		onSearchConsumer?.invoke("")
	}
}
