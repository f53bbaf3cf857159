/*
 * Shows a popup with three notification filter choices and passes the chosen option code to the
 * consumer given by the caller. The three text views are looked up in onViewCreated, which must
 * run before setCurrentTypeSelect, because the lateinit fields are only assigned there. Clicking
 * any choice dismisses the popup.
 */
package vn.cyretro.taskgov.ui.main.notification

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.view.BasePopupWindow
import vn.cyretro.taskgov.utils.GovCommon

/**
 * popup filter thông báo
 */
class NotificationFilterPopup(context: Context, private var consumer: (optionFilter: Int) -> Unit) :
    BasePopupWindow(context) {
    private lateinit var tvAll: TextView
    private lateinit var tvNotRead: TextView
    private lateinit var tvMarkAsReadAll: TextView

    /**
     * Holds the type last passed to setCurrentTypeSelect; a click that repeats it skips the
     * consumer.
     */
    var currentOption = 0

    companion object {
        const val ALL_NOTIFY = 0        // tất cả thông báo
        const val NOT_READ = 2          // chưa đọc
        const val MARK_AS_READ = 3      // đọc tất cả
    }

    /**
     * lấy file layout
     */
    override fun getLayout(): Int {
        return R.layout.popup_notification_filter
    }

    override fun onCreate() {

    }

    override fun initView(rootView: View) {

    }

    /**
     * view đã được tạo
     */
    override fun onViewCreated(rootView: View) {
        try {
            tvAll = rootView.findViewById(R.id.tvAll)
            tvNotRead = rootView.findViewById(R.id.tvNotRead)
            tvMarkAsReadAll = rootView.findViewById(R.id.tvMarkAsReadAll)
            // Runs only if all three lookups succeed; if one fails, the exception is handled and
            // no click listeners are attached.
            initEvents()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo sự kiện
     */
    private fun initEvents() {
        tvAll.setOnClickListener {
            if (currentOption != ALL_NOTIFY) {
                consumer.invoke(ALL_NOTIFY)
            }
            dismiss()
        }
        tvNotRead.setOnClickListener {
            if (currentOption != NOT_READ) {
                consumer.invoke(NOT_READ)
            }
            dismiss()
        }
        tvMarkAsReadAll.setOnClickListener {
            // Always invoked, even when currentOption already matches, unlike the two filter
            // choices above.
            consumer.invoke(MARK_AS_READ)
            dismiss()
        }
    }

    /**
     * Set trạng thái đã chọn
     */

    fun setCurrentTypeSelect(type: Int) {
        currentOption = type
        // Only sets the blue color, never resets it; any other type changes nothing but
        // currentOption.
        if (type == ALL_NOTIFY) {
            tvAll.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
        } else if (type == NOT_READ) {
            tvNotRead.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
        }
    }

}
