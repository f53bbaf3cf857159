/*
 * Groups soft-keyboard helpers that show, hide and detect the on-screen keyboard, each reaching
 * the system InputMethodManager through a context or activity. Two recursive helpers walk a view
 * tree and attach touch listeners to every non-EditText view, so touches outside text fields can
 * hide the keyboard or run a callback. The hiding helpers and showKeyboardWithEditText catch
 * exceptions and pass them to GovCommon.handleException instead of throwing.
 */
package vn.cyretro.taskgov.utils.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import vn.cyretro.taskgov.utils.GovCommon

object KeyboardUtils {
    fun setFocusDelay(context: Context, textView: EditText) {
        // Posted to the main looper, so it runs on the UI thread 150 ms later whatever thread
        // calls it; a null service skips both showing the keyboard and moving the cursor.
        Handler(Looper.getMainLooper()).postDelayed({
            textView.requestFocus()
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            if (imm != null) {
                imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
                setSelection(textView)
            }
        }, 150)
    }
    fun setSelection(textView: EditText) {
        // Puts the cursor after the last character; for "abc" the index is 3.
        textView.setSelection(textView.text.length)
    }

    fun showKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // A toggle flips the current state, so calling this while the keyboard is up hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun addKeyboardVisibilityListener(
        rootLayout: View,
        onKeyboardVisibiltyListener: OnKeyboardVisibiltyListener
    ) {
        // Runs on every global layout pass, so the listener can receive the same value many times
        // in a row.
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener {

            val r = Rect()
            rootLayout.getWindowVisibleDisplayFrame(r)

            // Root view height is the reference; with 2000 px and a visible-frame bottom of 1200,
            // keypadHeight is 800, above 2000 * 0.15 = 300, so shown; a bottom of 1880 gives 120
            // and reports hidden.
            val screenHeight = rootLayout.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than content
            // value.
            val keypadHeight: Int = screenHeight - r.bottom

            // 0.15 ratio is perhaps enough to determine keypad height.
            val isKeyboardShow: Boolean = keypadHeight > screenHeight * 0.15
            onKeyboardVisibiltyListener.onVisibilityChange(isKeyboardShow)
        }
    }



    interface OnKeyboardVisibiltyListener {
        fun onVisibilityChange(isVisible: Boolean)
    }

    fun hideSoftKeyboard(activity: Activity) {
        try {
            val inputMethodManager = activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                activity.currentFocus?.windowToken, 0
            )
            // Clearing focus after hiding means the field no longer holds focus, unlike the
            // Context overload, which only hides.
            activity.currentFocus?.clearFocus()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
    /**
     * Gắn listener chạm cho mọi view không phải EditText,
     * chỉ gọi consumer mà không ẩn bàn phím.
     */
    fun unHideSoftKeyboardWhenTouchOut(
        activity: Activity,
        view: View,
        consumer: (() -> Unit)? = null
    ) {
        try {
            // EditTexts are skipped so touches inside text fields keep their own handling; every
            // other view, ViewGroups included, gets a listener that replaces any touch listener
            // set on it earlier.
            if (view !is EditText) {
                view.setOnTouchListener { _, _ ->
                    consumer?.invoke()
                    // Returning false leaves the event unconsumed so normal click and scroll
                    // handling still runs; the listener fires for each MotionEvent reaching the
                    // view, so one tap can call consumer more than once.
                    return@setOnTouchListener false
                }
            }

            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    unHideSoftKeyboardWhenTouchOut(activity, innerView, consumer)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm ẩn bàn phim cho cả activity
     */
    fun hideSoftKeyboard(
        activity: Activity,
        view: View,
        consumer: (() -> Unit)? = null) {
        try {
            if (view !is EditText) {
                // Same walk as above, but each touch first hides the keyboard through the Activity
                // overload, which also clears focus, and then calls consumer.
                view.setOnTouchListener { v: View?, event: MotionEvent? ->
                    hideSoftKeyboard(activity)
                    consumer?.invoke()
                    return@setOnTouchListener false
                }
            }

            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    hideSoftKeyboard(activity, innerView, consumer)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Hàm ẩn bàn phím
     */
    fun hideSoftKeyboard(context: Context) {
        try {
            // A non-Activity context throws ClassCastException here, which the catch hands to
            // GovCommon.handleException; with no focused view nothing is hidden.
            val view = (context as Activity).currentFocus
            view?.let {
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
    /**
     * Hàm hiển thị bàn phím tự động sau khi focus vào edittext
     */
    fun showKeyboardWithEditText(editText: EditText) {
        try {
            editText.requestFocus()
            // A synthetic down/up pair at (0,0) makes the EditText handle a tap as if touched;
            // both events share the same timestamps.
            editText.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0f,
                    0f,
                    0
                )
            )
            editText.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f,
                    0f,
                    0
                )
            )
            // Done last so the cursor ends after the text whatever position the synthetic tap
            // left.
            editText.setSelection( editText.length())
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
