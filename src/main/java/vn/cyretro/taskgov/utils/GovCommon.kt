/*
 * Gathers app-wide helpers in one singleton: JSON caching of the signed-in user, leaders and
 * priority settings in PreferenceHelper, comment mention rendering and re-encoding, view
 * animations, status bar and popup styling, file and camera intents, color parsing, date
 * comparison and small string utilities. Setters write Gson JSON under fixed preference keys, and
 * getters decode it again on every call, so the only in-memory state is memberAvatarColor.
 * buildMention and convertCommentMentionToCommentHtml form a round trip. The first renders server
 * HTML and records where each mention sits in the shown text, and the second turns those positions
 * back into HTML. Many helpers catch exceptions, pass them to handleException and return a
 * fallback value instead of throwing.
 */
package vn.cyretro.taskgov.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.text.Normalizer
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.jsoup.Jsoup
import retrofit2.HttpException
import vn.cyretro.taskgov.GovApplication
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.customview.CustomProgressDialog
import vn.cyretro.taskgov.customview.MisaToast
import vn.cyretro.taskgov.entity.PriorityConfigResponse
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.enums.TaskTypeEnum
import vn.cyretro.taskgov.ui.login.LoginModel
import vn.cyretro.taskgov.ui.main.add.AddTaskFragment
import vn.cyretro.taskgov.ui.main.approval.ListApprovalFragment
import vn.cyretro.taskgov.ui.main.approval.ListApprovalSearchFragment
import vn.cyretro.taskgov.ui.main.calendar.AddCalendarFragment
import vn.cyretro.taskgov.ui.main.calendar.CalendarDetailFragment
import vn.cyretro.taskgov.ui.main.calendar.CalendarFragment
import vn.cyretro.taskgov.ui.main.list.ListTaskFragment
import vn.cyretro.taskgov.ui.main.list.ListTaskSearchFragment
import vn.cyretro.taskgov.ui.main.notification.NotificationFragment
import vn.cyretro.taskgov.ui.main.report.ReportFragment
import vn.cyretro.taskgov.ui.main.report.detailreport.DetailReportFragment
import vn.cyretro.taskgov.ui.task.TaskDetailFragment

object GovCommon {
    /**
     * Process-wide cache of avatar colors keyed by userID. getUserAvatarColor fills and reads it,
     * so a member without a server color keeps the same random color until the process ends.
     */
    var memberAvatarColor: HashMap<String, Int> = HashMap()

    // Property forms of the getters below, as most callers read them.
    @get:JvmName("cacheUserValue") val cacheUser: User get() = getCacheUser()
    @get:JvmName("cacheLeaderValue") val cacheLeader: List<BossEntity>? get() = getCacheLeader()
    @get:JvmName("cacheConfigPriorityValue") val cacheConfigPriority: List<PriorityConfigResponse>? get() = getCacheConfigPriority()
    @get:JvmName("deviceIDValue") val deviceID: String get() = getDeviceID()
    @get:JvmName("screenHeightValue") val screenHeight: Int get() = getScreenHeight()

    /**
     * Builds the dialog with an empty message and no listener. The back key can cancel it, but a
     * touch outside cannot.
     */
    fun showProgressDialog(activity: Activity): CustomProgressDialog {
        return CustomProgressDialog(
            activity, "", cancelable = true, cancelableOnTouchOutside = false, listener = null
        )
    }

    /**
     * Uses a fresh default Gson, so null fields are omitted from the output.
     */
    fun convertObjectToJson(`object`: Any): String {
        return Gson().toJson(`object`)
    }

    /**
     * Function convert object => json
     */
    fun convertObjectToJsonString(`object`: Any): String {
        return Gson().toJson(`object`)
    }

    /**
     * Clone Object
     */
    fun <T> cloneObject(obj: T, type: Class<out T>): T {
        // Deep copies through a JSON round trip. Anything Gson does not serialize, such as
        // transient fields, is not carried over. The copy is built as the given class, not as the
        // runtime class of obj.
        val strJson = Gson().toJson(obj)
        return Gson().fromJson(strJson, type)
    }

    /**
     * Thêm đường dẫn cho 1 file
     */
    fun downloadFile(token: String?): String {
        return GovConstant.serverUrl("https://app.example/api/Download/") + token
    }

    /**
     * Function cache user model
     */
    fun setCacheUser(user: User?) {
        // A null user is stored as the JSON text null, which getCacheUser decodes back to null.
        // setShow writes the same key in the same way.
        PreferenceHelper.instance.put("CACHE_USER", Gson().toJson(user))
    }

    fun setFirebaseCurrentScreen(activity: Activity, mClass: Class<*>) {
        try {
            // Maps each known screen fragment class to a fixed display label. Any other class
            // yields null, and then nothing is reported.
            val event = when (mClass) {
                ListTaskFragment::class.java -> {
                    "Danh s\u00e1ch c\u00f4ng vi\u1ec7c"
                }

                ListTaskSearchFragment::class.java -> {
                    "T\u00ecm ki\u1ebfm c\u00f4ng vi\u1ec7c"
                }

                ListApprovalFragment::class.java -> {
                    "Danh s\u00e1ch ph\u00ea duy\u1ec7t"
                }

                ListApprovalSearchFragment::class.java -> {
                    "T\u00ecm ki\u1ebfm ph\u00ea duy\u1ec7t"
                }

                AddTaskFragment::class.java -> {
                    "Th\u00eam c\u00f4ng vi\u1ec7c"
                }

                TaskDetailFragment::class.java -> {
                    "Chi ti\u1ebft c\u00f4ng vi\u1ec7c"
                }

                CalendarFragment::class.java -> {
                    "L\u1ecbch c\u00f4ng t\u00e1c"
                }

                CalendarDetailFragment::class.java -> {
                    "Xem l\u1ecbch c\u00f4ng t\u00e1c"
                }

                AddCalendarFragment::class.java -> {
                    "Th\u00eam l\u1ecbch c\u00f4ng t\u00e1c"
                }

                ReportFragment::class.java -> {
                    "B\u00e1o c\u00e1o"
                }

                DetailReportFragment::class.java -> {
                    "Chi ti\u1ebft b\u00e1o c\u00e1o"
                }

                NotificationFragment::class.java -> {
                    "Th\u00f4ng b\u00e1o"
                }

                else -> {
                    null
                }
            }
            event?.let {
                // Reports the screen with the class's simple name and the mapped label, using the
                // application instance for analytics. A failure is only logged.
                FirebaseAnalytics.getInstance(GovApplication.mInstance)
                    .setCurrentScreen(activity, mClass.simpleName, event)
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Hàm lưu cache cấu hình Priority
     */
    fun setCacheConfigPriority(lst: List<PriorityConfigResponse>?) {
        PreferenceHelper.instance.put("CACHE_PRIORITY", Gson().toJson(lst))
    }
    /**
     * Hàm lấy cache cấu hình Priority
     */
    fun getCacheConfigPriority(): List<PriorityConfigResponse>? {
        // A missing key becomes an empty string, which Gson decodes to null. convertJsonToList
        // also turns malformed JSON into null, so callers must handle null rather than an empty
        // list.
        val json = PreferenceHelper.instance.get("CACHE_PRIORITY", String::class.java) ?: ""
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // PriorityConfigResponse objects instead of generic maps.
        return convertJsonToList(json, object : TypeToken<List<PriorityConfigResponse>>() {}.type)
    }
    /**
     * Function cache leader
     */
    fun setCacheLeader(listBoss: List<BossEntity>?) {
        // Stored as a JSON array that getCacheLeader and findLeader decode.
        PreferenceHelper.instance.put("CACHE_LEADER", Gson().toJson(listBoss))
    }

    /**
     * Function get cache user
     */
    fun getCacheUser(): User {
        // Decodes CACHE_USER on every call, so the result reflects the latest setCacheUser or
        // setShow.
        return convertJsonToObject(
            PreferenceHelper.instance.get("CACHE_USER", String::class.java) ?: "",
            User::class.java
        )
    }

    /**
     * Function get user cache leader
     */
    fun getCacheLeader(): List<BossEntity>? {
        // Same decoding rules as getCacheConfigPriority: missing, null or malformed data gives
        // null.
        val json = PreferenceHelper.instance.get("CACHE_LEADER", String::class.java) ?: ""
        return convertJsonToList(json, object : TypeToken<List<BossEntity>>() {}.type)
    }


    fun findLeader(userID: String?): BossEntity? {
        // Scans a freshly decoded leader list and returns the first entry whose userID equals the
        // argument. Kotlin's nullable equals makes a null userID match the first leader whose
        // userID is also null. No cached list, or no match, gives null.
        getCacheLeader()?.forEach { item ->
            if (userID.equals(item.userID)) {
                return item
            }
        }
        return null
    }

    fun hasAddEditPermission(): Boolean {
        getCacheUser()
        return false
    }
    /**
     * Function show error
     * param context
     * durationToast : thời gian hiển thị, có mặc định nếu không truyền vào
     */
    fun showToastError(context: Context, message: String, durationToast: Int = 0): MisaToast? {
        // Returns the shown toast so the caller can cancel it. If construction or show throws, the
        // error is logged and null is returned.
        try {
            return MisaToast(context, message, durationToast).also {
                it.show()
            }
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
        return null
    }


    fun showMenu(view: View) {
        view.visibility = View.VISIBLE
        // Clearing the listener matters because ViewPropertyAnimator keeps the listener set by
        // hideMenu. Without this reset, that listener would also run when the fade-in ends.
        view.animate().alpha(1f).setDuration(300).setListener(null)
    }

    fun hideMenu(view: View) {
        // Fades to transparent over 300 ms and leaves the end-of-fade handling to
        // HideMenuListener. showMenu resets that listener before the next fade-in.
        view.animate().alpha(0f).setDuration(300).setListener(HideMenuListener(view))
    }

    fun animationExpand(v: View) {
        // Measures with the parent's exact width and an unconstrained height to learn the height
        // the content wants, for example 200 px. This requires the view to already have a parent.
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = v.measuredHeight
        // Starts from 1 px, so once visible the view grows from almost nothing instead of
        // appearing at full height.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // With a 200 px target, interpolatedTime 0.5 gives 100 px. On the last frame the
                // height switches to WRAP_CONTENT, so later content changes can resize the view
                // instead of leaving it fixed at 200.
                v.layoutParams.height = if (interpolatedTime == 1f) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    (targetHeight * interpolatedTime).toInt()
                }
                v.requestLayout()
            }

            // Declares that the animation changes the view's bounds, since the height changes on
            // every frame.
            override fun willChangeBounds(): Boolean = true
        }
        a.duration = 300
        v.startAnimation(a)
    }

    fun animationCollapse(v: View) {
        // Starts from the last measured height, so the view must already have been laid out. The
        // height shrinks linearly: 200 px is 50 px at interpolatedTime 0.75.
        val initialHeight = v.measuredHeight
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // On the last frame only visibility changes. layoutParams.height stays at its
                    // last small value until animationExpand overwrites it.
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean = true
        }
        a.duration = 300
        v.startAnimation(a)
    }

    /**
     * Làm mờ nền phía sau popup
     */
    fun dimBehind(popupWindow: PopupWindow) {
        try {
            // Walks up from the content view to the top-level view the popup added to the window.
            // One extra level is climbed when a background is set, and another on Android M and
            // later. The popup must already be showing, otherwise the parent lookup or
            // updateViewLayout fails and the error is only logged.
            val container: View = if (popupWindow.background == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popupWindow.contentView.parent as View
                } else {
                    popupWindow.contentView
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popupWindow.contentView.parent.parent as View
                } else {
                    popupWindow.contentView.parent as View
                }
            }
            val windowManager = popupWindow.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val params = container.layoutParams as WindowManager.LayoutParams
            // Adds the dim flag to the existing flags rather than replacing them. A dimAmount of
            // 0.5 darkens everything behind the popup by half.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.5f
            windowManager.updateViewLayout(container, params)
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * check xem truoc khi in ra có chứa dấu mention '@' hay không
     */
    fun hasMention(commentContent: String): Boolean {
        try {
            // Matches only this exact opening text, so a mention span whose class attribute is
            // written differently is not detected.
            return commentContent.contains("""<span class="dx-mention"""")
        } catch (ex: Exception) {
            handleException(ex)
        }
        return false
    }

    /**
     * Function encode data to Base64
     */
    fun encrypt(text: String): String {
        return if (text.isNotEmpty()) {
            // Base64.DEFAULT wraps the output into lines and ends it with a newline, so the result
            // can contain line breaks. An empty input returns an empty string without encoding.
            Base64.encodeToString(text.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        } else ""
    }

    /**
     * Function decode data from Base64
     */
    fun decrypt(encrypted: String): String {
        return if (encrypted.isNotEmpty()) {
            // Reads the decoded bytes as UTF-8. Malformed Base64 makes Base64.decode throw
            // IllegalArgumentException to the caller, while an empty string returns empty.
            String(Base64.decode(encrypted, Base64.DEFAULT), charset("UTF-8"))
        } else ""
    }

    /**
     * Function disable view with time delay
     */
    fun disableView(v: View, time: Long = 300) {
        try {
            v.let {
                // Disables clicks at once and queues the re-enable on the view's handler, so taps
                // within time milliseconds (300 by default) are ignored. A second call inside that
                // window posts another re-enable.
                it.postDelayed({
                    it.isClickable = true
                }, time)
                it.isClickable = false
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Function generate mention ( add text, add color )
     * @param textView : TextView
     * @param text : string input ( contain html )
     * @param owner : dạng startext
     */
    fun buildMention(textView: TextView, text: String, context: Context, owner: String? = null, color: Int = R.color.textBlue, isBold: Boolean = false, isAppendSpaceAtLast: Boolean = false): ArrayList<EmployeeEntity> {
        // Returns the mentioned employees in document order, each with startPosition and lenght
        // set to where its name lies in the text placed in textView.
        // convertCommentMentionToCommentHtml later uses those positions to rebuild the HTML. If an
        // error escapes, an empty list is returned.
        try {
            val listEmployeeMention = ArrayList<EmployeeEntity>()
            // text từ api trả về
            val content = text.replace("""<p>""".toRegex(), "")
                .replace("""</p>""".toRegex(), "")
                .replace("&nbsp;", "")
                .replace("</br>", "\n")
                .replace("<br>", "\n")
                .replace("<ol>", "")
                .replace("<li>", "")
                .replace("</ol>", "")
                .replace("</li>", "\n")
                .replace("<strong>", "")
                .replace("</strong>", "")
                .replace("&quot;", "''")
                .replace("&amp;", "&")
                .replace("&#39;", "'")

            try {
                // Collects each element with class tag-user and reads its user-id, user-fullname
                // and user-email attributes. A parse failure only leaves the list shorter, and the
                // rendering below still runs.
                val doc = Jsoup.parse(content)
                val element = doc.getElementsByClass("tag-user")
                for (span in element) {
                    span.text()
                    val userID = span.attr("user-id")
                    val fullName = span.attr("user-fullname")
                    val email = span.attr("user-email")
                    listEmployeeMention.add(EmployeeEntity(userID, fullName, email = email))
                }
            } catch (ex: Exception) {
                handleException(ex)
            }
            // Splits on every opening span tag, so nested mention spans leave empty tokens and the
            // mention text keeps its closing tags. For example, Hi <span a><span b><span
            // c>@Ann</span></span></span> ok gives the tokens "Hi ", two empty ones, and
            // "@Ann</span></span></span> ok".
            val tokens = content.split("<span([\\w\\W]+?)>".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // text replace
            if (tokens.isNotEmpty()) {
                val result = SpannableStringBuilder()
                // The bold owner prefix, including its trailing space, is appended before any
                // mention offsets are taken, so recorded positions count it.
                if (owner != null) {
                    var after = result.length
                    // tên sự kiện in đậm
                    result.append("""$owner """)
                    result.setSpan(StyleSpan(Typeface.BOLD), after, result.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                var index = -1
                for (i in tokens.indices) {
                    val token = tokens[i]
                    if (token.contains("</span>")) {
                        // A token counts as a mention only when some text is followed by three
                        // closing span tags. The example token "@Ann</span></span></span> ok"
                        // matches, so index becomes 0.
                        val matches = Regex(""".+((</span></span></span>).*)$""").matches(token)
                        // Splitting on the closing tag puts the inner text first. The example
                        // gives "@Ann", two empty strings, and " ok" with its leading space.
                        val subTokens = token.split("</span>".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        if (subTokens.isNotEmpty() && subTokens[0].isNotEmpty()) {
                            if (matches) {
                                // Only the first mention is trimmed, and the recorded length is
                                // taken after trimming, so it matches what is appended.
                                index++
                                if (index == 0) {
                                    subTokens[0] = subTokens[0].trim()
                                }
                                // tên nhân viên mention
                                if (listEmployeeMention.size > index) {
                                    // In the example, startPosition is 3 (the length of "Hi "
                                    // already in result) and lenght is 4. Mentions beyond the
                                    // count Jsoup found get no position.
                                    listEmployeeMention[index].startPosition = result.length
                                    listEmployeeMention[index].lenght = subTokens[0].length
                                }
                            }
                            result.append(subTokens[0])
                            // The first sub-token is styled with MentionSpan even when the token
                            // did not match as a mention. The remaining sub-tokens are appended as
                            // raw text without HTML decoding.
                            result.setSpan(MentionSpan(context, color, isBold), result.length - subTokens[0].length, result.length, 0)
                            for (k in 1 until subTokens.size) {
                                result.append(subTokens[k])
                            }
                            // Set so that clickable spans in the text receive touches.
                            textView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    } else if (token.isNotEmpty() && token != "</span></span>") {
                        // Plain tokens are decoded as HTML. The leftover pair of closing span tags
                        // is skipped so it is not shown as text.
                        result.append(HtmlCompat.fromHtml(token, HtmlCompat.FROM_HTML_MODE_COMPACT))
                    }
                }
                // thêm một khoảng trống ở cuối nội dung
                if (isAppendSpaceAtLast) result.append(" ")
                textView.setText(result, TextView.BufferType.SPANNABLE)
            }
            return listEmployeeMention
        } catch (ex: Exception) {
            handleException(ex)
        }
        return arrayListOf()
    }

    /**
     * Hàm convert mention sang string
     */
    fun convertCommentMentionToCommentHtml(context: Context, comment: String, listMention: List<EmployeeEntity>): String {
        // Works on clones, so the caller's list keeps its positions. comment is the plain text the
        // user sees, and the mention positions must be measured in that text and listed in
        // ascending order, as buildMention records them.
        val commentOrigin = StringBuilder()
        var commentHtml = comment
        try {
            val commentClone = ArrayList<EmployeeEntity>()
            for (employee in listMention) {
                commentClone.add(cloneObject(employee, EmployeeEntity::class.java))
            }
            // Newlines are replaced one at a time so mentions after each one can be shifted. One
            // character becomes four, hence +3: "a\n@Ann" with a mention at 2 becomes "a<br>@Ann"
            // with the mention at 5.
            while (commentHtml.contains("\n")) {
                val index = commentHtml.indexOf("\n")
                for (employee in commentClone) {
                    if (employee.startPosition > index) {
                        // "\n" được thay bằng "<br>" nên vị trí dịch thêm 3 ký tự
                        employee.startPosition += 3
                    }
                }
                commentHtml = commentHtml.replaceFirst("\n", "<br>")
            }
            commentOrigin.run {
                append(commentHtml)
                // Inserts from the last mention backwards, and the end tag before the start tag,
                // so earlier insertions never move positions that are still to be used.
                for (i in commentClone.indices.reversed()) {
                    val obj = commentClone[i]
                    // The start tag resource is filled with the full name, userID, full name again
                    // and email. Null fields become empty strings.
                    val value = String.format(context.getString(R.string.mention_start_tag), obj.fullName ?: "", obj.userID ?: "", obj.fullName ?: "", obj.email ?: "")
                    insert(obj.startPosition + obj.lenght, context.getString(R.string.mention_end_tag))
                    insert(obj.startPosition, value)
                }
            }
        } catch (ex: Exception) {
            handleException(ex)
        }

        // The wrapper is applied even after an error. If cloning failed, commentOrigin is still
        // empty and the wrapper holds an empty string.
        return String.format(context.getString(R.string.mention_text), commentOrigin.toString())
    }

    /**
     * Lấy chiều rộng màn hình thiết bị
     */
    fun getScreenWidth(): Int {
        // Reads system resources, so it needs no context. getScreenWidth(context) instead asks the
        // window manager of a given context.
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * Lấy chiều cao màn hình thiết bị
     */
    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    /**
     * Function remove html tag from text contain html
     * @param html (param is text html)
     */
    fun html2text(html: String): String {
        // Jsoup parses the markup and returns only its text, with entities decoded and whitespace
        // collapsed.
        return Jsoup.parse(html).text()
    }

    fun replaceHtml(text: String): String {
        // Strips a fixed list of tags and entities literally, and anything not listed stays:
        // <p>A&amp;B</p> becomes A&B. If the result still contains style or href anywhere, even as
        // plain words, the original input is passed whole to html2text instead.
        val content = text.replace("<p>".toRegex(), "")
            .replace("</p>".toRegex(), "")
            .replace("&nbsp;", "")
            .replace("</br>", "\n")
            .replace("<br>", "\n")
            .replace("<ol>", "")
            .replace("<li>", "")
            .replace("</ol>", "")
            .replace("</li>", "\n")
            .replace("<strong>", "")
            .replace("</strong>", "")
            .replace("&quot;", "''")
            .replace("&amp;", "&")
            .replace("&#39;", "'")
            .replace("<s>", "")
            .replace("</s>", "")
            .replace("<ul>", "")
            .replace("<u>", "")
            .replace("</u>", "")
            .replace("<em>", "")
            .replace("</em>", "")
            .replace("</ul>", "")
            .replace("<a[^>]*>(.*?)</a>", "")
            .trim()
        // còn thẻ có style hoặc link thì bỏ toàn bộ html
        return if (content.contains("style") || content.contains("href")) html2text(text) else content
    }

    /**
     * The photo is written to fileUri through a FileProvider URI, and the write grant lets the
     * camera app write there. The result comes back to the activity's onActivityResult with
     * TAKE_IMAGE_CODE.
     */
    fun captureImage(activity: Activity, fileUri: File?) {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (fileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFileProvider(activity, fileUri))
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(intent, GovConstant.TAKE_IMAGE_CODE)
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Works like the activity version, but the result is delivered to the fragment. A detached
     * fragment makes activity!! throw, which is caught and logged.
     */
    fun captureImage(fragment: Fragment, fileUri: File?) {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (fileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFileProvider(fragment.activity!!, fileUri))
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            fragment.startActivityForResult(intent, GovConstant.TAKE_IMAGE_CODE)
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Function get uri from file provider
     */
    fun getUriFromFileProvider(context: Context, file: File): Uri {
        // The authority is the package name plus .provider. A FileProvider with that authority
        // must be declared, and its paths must cover the file, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }

    fun getScreenWidth(context: Context): Int {
        // Reads metrics of the default display through the context's window manager, unlike the
        // no-argument form, which reads system resources.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    fun hideKeyboard(view: View?, context: Context?) {
        // Does nothing when either argument is null. The view's window token selects which
        // window's keyboard is hidden.
        if (view == null || context == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setTintColorVector(context: Context, imageView: ImageView, colorRes: Int) {
        // SRC_IN keeps the image's alpha and paints every visible pixel in the resolved color.
        imageView.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Convert dp => px
     */
    fun convertDpToPx(width_dp: Float, context: Context): Int {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(width_dp * context.resources.displayMetrics.density)
    }

    /**
     * So sánh 2 thời gian
     * @return 0 nếu bằng nhau
     * @return -1 date1 nhỏ hơn date2
     * @return 1 date1 lớn hơn date2
     */
    fun compareDate(date1: Date?, date2: Date?): Int {
        // Returns 0 when both dates fall on the same calendar day in the default time zone,
        // whatever the times. Otherwise the full instants decide, so 23:00 on one day against
        // 01:00 the next day gives -1.
        val calendar1 = Calendar.getInstance()
        calendar1.time = date1
        val calendar2 = Calendar.getInstance()
        calendar2.time = date2
        val year1 = calendar1.get(Calendar.YEAR)
        val month1 = calendar1.get(Calendar.MONTH)
        val day1 = calendar1.get(Calendar.DAY_OF_MONTH)

        val year2 = calendar2.get(Calendar.YEAR)
        val month2 = calendar2.get(Calendar.MONTH)
        val day2 = calendar2.get(Calendar.DAY_OF_MONTH)

        return if (year1 == year2 && month1 == month2 && day1 == day2) {
            0
        } else if (date1?.before(date2) == true) {
            -1
        } else {
            1
        }
    }
    /**
     * Lấy ra một màu ngẫu nhiên
     * */
    fun getRandomColor(context: Context): Int {
        var colors: TypedArray? = null
        var color = Color.GRAY
        val colorResource =
            context.resources.getIdentifier("md_color_700", "array", GovApplication.mInstance.packageName)
        if (colorResource != 0) {
            colors = context.resources.obtainTypedArray(colorResource)
            // The array is looked up by name at run time, so a missing md_color_700 resource
            // yields gray. The index is uniform over 0 until length.
            val index = (Math.random() * colors.length()).toInt()
            color = colors.getColor(index, Color.GRAY)
            // Recycling returns the TypedArray to the system, so it must not be read after this.
            colors.recycle()
        }
        return color
    }

    fun getFileSize(sizeByte: Long): String {
        // Sizes up to 1024 KB are shown in KB and larger ones in MB. For example, 1536 bytes gives
        // 1.5 KB, 2,097,152 bytes gives 2.0 MB, and exactly 1,048,576 bytes gives 1024.0 KB. The
        // decimal separator follows the default locale.
        val fileSizeDouble: Double = (sizeByte * 1.0 / 1024)
        return if (fileSizeDouble > 1024) {
            val fileSize: Double = fileSizeDouble / 1024
            String.format("%.1f MB", fileSize)
        } else {
            String.format("%.1f KB", fileSizeDouble)
        }
    }

    fun noTrailingwhiteLines(_text: CharSequence): CharSequence? {
        var text: CharSequence = _text
        // Removes only trailing newline characters, so "a\n\n" becomes "a". A trailing space or
        // carriage return stops the loop, and text made only of newlines becomes empty.
        while (text.isNotEmpty() && text[text.length - 1] == '\n') {
            text = text.subSequence(0, text.length - 1)
        }
        return text
    }

    @Throws(Exception::class)
    /*
     * Hàm parse màu
     * */
    @ColorInt fun parseColor(colorString: String?): Int {
        // An empty or null value gets a random color, so repeated calls for the same missing value
        // can differ.
        if (colorString == null || colorString.isEmpty()) {
            return getRandomColor(GovApplication.mInstance)
        }

        try {
            if (colorString.startsWith("#")) {
                return Color.parseColor(colorString)
            } else if (colorString.startsWith("rgba")) {
                // Takes the text between "rgba(" and the closing parenthesis. rgba(255, 0, 0, 0.5)
                // gives four parts, alpha 0.5 becomes 127, and the result is argb(127, 255, 0, 0).
                val rgbValues = colorString.substring(5, colorString.length - 1).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (rgbValues.size == 4) {
                    val red = rgbValues[0].trim { it <= ' ' }.toInt()
                    val green = rgbValues[1].trim { it <= ' ' }.toInt()
                    val blue = rgbValues[2].trim { it <= ' ' }.toInt()
                    val alpha = rgbValues[3].trim { it <= ' ' }.toFloat()

                    // Out-of-range components, a wrong part count, unparsable numbers, a malformed
                    // # value and any other format all end in the fixed gray below.
                    if (red in 0..255 && green in 0..255 && blue in 0..255 && alpha in 0f..1f) {
                        val alphaInt = (alpha * 255).toInt()
                        return Color.argb(alphaInt, red, green, blue)
                    }
                }
            }
        } catch (ex: Exception) {
            handleException(ex)
        }

        return Color.parseColor("#757575")
    }

    fun getExtensionFile(fileName: String?): String {
        // Splits on every dot and takes the last part in lowercase: report.v2.PDF gives pdf. A
        // name with no dot, or null, gives an empty string, and so does a trailing dot.
        val splitName = fileName?.split(".")?.toMutableList() ?: mutableListOf()
        if (splitName.size < 2) return ""
        return splitName.last().lowercase(Locale.getDefault())
    }

    fun getRootDirPath(context: Context): String {
        // The literal equals Environment.MEDIA_MOUNTED. With storage mounted, the first
        // app-specific external directory is used; otherwise internal files storage is used.
        return if ("mounted" == Environment.getExternalStorageState()) {
            val files = ContextCompat.getExternalFilesDirs(context.applicationContext, null)
            files[0].absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath
        }
    }

    fun getUserAvatarColor(member: Member, context: Context): Int {
        // A server color always wins and overwrites the cached one. Color.parseColor throws
        // IllegalArgumentException for malformed text, and that is not caught here. A null userID
        // makes the !! throw in the branches that store a color.
        if (member.avatarColor != null) {
            val color = Color.parseColor(member.avatarColor)
            memberAvatarColor[member.userID!!] = color
            return color
        } else {
            // Without a server color, a color cached earlier for this userID is reused so the
            // avatar stays the same. Only the first lookup picks a random color.
            return if (memberAvatarColor.containsKey(member.userID)) {
                memberAvatarColor[member.userID] ?: ContextCompat.getColor(context, R.color.gray_dark)
            } else {
                val color = getRandomColor(context)
                memberAvatarColor[member.userID!!] = color
                color
            }
        }
    }

    fun checkNetworkWithToast(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as disconnected, and the error toast is shown before false is
        // returned.
        val activeNetwork = cm.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if (!isConnected) {
            val message = context.getString(R.string.need_network)
            showToastError(context, message)
        }
        return isConnected
    }

    @Throws(IOException::class)
    fun createTmpFile(): File? {
        return try {
            // Creates an empty file in the app cache directory, named temp plus a random part and
            // .jpg. An IOException is printed and null is returned.
            File.createTempFile("temp", ".jpg", GovApplication.mInstance.cacheDir)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun removeSpecialCharacter(commentContent: String): String {
        var noSpecialChar = commentContent
        try {
            // Removes only paragraph tags; other markup and entities stay.
            noSpecialChar = noSpecialChar.replace("<p>".toRegex(), "").replace("</p>".toRegex(), "")
        } catch (ex: Exception) {
            handleException(ex)
        }
        return noSpecialChar
    }

    @SuppressLint("CheckResult")
    fun showChooseFile(fragment: Fragment) {
        // Android 13 and later ask for the media read permissions, and older versions ask for
        // storage read and write. requestEachCombined emits one result for the whole group,
        // delivered on the main thread to the matching callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions(fragment).requestEachCombined(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(MediaChooseCallback(fragment))
        } else {
            RxPermissions(fragment).requestEachCombined(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(StorageChooseCallback(fragment))
        }
    }

    fun startCamera(fragment: Fragment, file: File? = null) {
        // Only a BaseActivity host can run the request; with any other host, or none, nothing
        // happens. The target file and the fragment are passed to the callback.
        if (fragment.activity is BaseActivity<*>) {
            (fragment.activity as BaseActivity<*>).requestPermissions(CameraPermissionCallback(file,fragment), Manifest.permission.CAMERA)
        }
    }

    fun createIntentChooseFile(): Intent {
        // Accepts any MIME type, and CATEGORY_OPENABLE limits the choices to content that can be
        // opened as a stream.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    @SuppressLint("HardwareIds")
    fun getDeviceID(): String {
        // Prefixes the secure ANDROID_ID setting with Android_.
        val androidId =
            Settings.Secure.getString(GovApplication.mInstance.contentResolver, Settings.Secure.ANDROID_ID)
        return "Android_$androidId"
    }

    fun getImageUrlPng(): File {
        // Each call builds a new random name, so two calls give different paths. The file itself
        // is not created.
        val imageName = getImageNamePng()
        return File(FileUtility.pathImageProject, imageName)
    }

    fun getImageNamePng(): String {
        // A random UUID followed by .JPEG, such as 123e4567-e89b-12d3-a456-426614174000.JPEG.
        val uuid = UUID.randomUUID().toString()
        return "$uuid.JPEG"
    }

    fun getLinkDownLoadFile(fileID: String?): GlideUrl {
        // The session header is the stored COOKIE preference passed through decrypt. LazyHeaders
        // attaches it to each request Glide makes for this URL.
        return GlideUrl(GovConstant.serverUrl("https://app.example/api/Image?storageType=10&fileName=$fileID"),
                LazyHeaders.Builder()
                    .addHeader("x-sessionid", GovCommon.decrypt("${PreferenceHelper.instance.get("COOKIE", String::class.java)}"))
                    .build()
        )
    }

    fun isFileExist(file: File?): Boolean {
        // True only for an existing path that is not a directory; null gives false.
        return file?.exists() == true && file.isDirectory != true
    }

    fun isValidateFile(file: File?): Boolean {
        // Compares whole KB against a 10240 KB limit. 10,486,783 bytes is 10240 KB and passes,
        // while 10,486,784 bytes is 10241 KB and fails. A null file counts as 0 and passes.
        return (file?.length() ?: 0L) / 1024 <= 10240L
    }

    fun isValidateFile(fileName: String): Boolean {
        // Checks the extension against a fixed allowlist, ignoring case. A name without an
        // extension yields an empty string and fails.
        return "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf;rtf;xmind;mmap;zip;7z;rar;png;jpg;jpeg;gif;html;htm;dwg;dwf;edb;e2k"
            .split(";").any { it.equals(getExtensionFile(fileName), ignoreCase = true) }
    }

    fun isShowNPS(): Date? {
        // setShowNPS stores the JSON of a Long, which is its plain digits, so toLong reads it
        // back. A missing key gives 0, the epoch, and the result is a Date in both cases.
        val json = PreferenceHelper.instance.get("CACHE_SHOW_NPS", String::class.java) ?: "0"
        return Calendar.getInstance().also {
            it.timeInMillis = json.toLong()
        }.time
    }

    fun setShowNPS(dateShowNPS: Long?) {
        PreferenceHelper.instance.put("CACHE_SHOW_NPS", Gson().toJson(dateShowNPS))
    }

    fun isShowISMAC(): Date? {
        val json = PreferenceHelper.instance.get("CACHE_SHOW_ISMAC", String::class.java) ?: ""
        // The setter stores a JSON-quoted string, and Gson decodes it here as a Date with its
        // default parsing. A missing key gives an empty string, which Gson decodes to null.
        return convertJsonToObject(json, Date::class.java)
    }

    fun setShowISMAC(dateShowNPS: String?) {
        PreferenceHelper.instance.put("CACHE_SHOW_ISMAC", Gson().toJson(dateShowNPS))
    }

    fun isShowCheckUpdate(): Date? {
        val json = PreferenceHelper.instance.get("CACHE_SHOW_CHECK_UPDATE", String::class.java) ?: ""
        // Uses the same storage and decoding as isShowISMAC, under its own key.
        return convertJsonToObject(json, Date::class.java)
    }

    fun setShowCheckUpdate(dateShowNPS: String?) {
        PreferenceHelper.instance.put("CACHE_SHOW_CHECK_UPDATE", Gson().toJson(dateShowNPS))
    }

    fun getMimeType(fileName: String?): String? {
        if (fileName == null) {
            return null
        }

        // MimeTypeMap answers only for extensions it knows; any other extension gives null.
        val fileExtension = getExtensionFile(fileName).lowercase(Locale.getDefault())
        val mimeTypeMap = MimeTypeMap.getSingleton()
        if (mimeTypeMap.hasExtension(fileExtension)) {
            return mimeTypeMap.getMimeTypeFromExtension(fileExtension)
        }
        return null
    }

    fun getIntentViewFile(context: Context, file: File): Intent {
        val fileIntent = Intent(Intent.ACTION_VIEW)
        val mime = context.contentResolver
        // The file URI is used only to ask the resolver for a type. On Android N and later, a
        // content URI from the package's provider is sent instead, because file URIs may not be
        // exposed to other apps there, and read access is granted.
        val fileUri = Uri.fromFile(file)
        val fileType = mime.getType(fileUri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileIntent.setDataAndType(FileProvider.getUriForFile(
                    context, context.applicationContext.packageName + ".provider", file
                ), fileType ?: getMimeType(file.name)
            )
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            // Before N, the raw file URI is sent with a wildcard type.
            fileIntent.setDataAndType(fileUri, "*/*")
        }
        return fileIntent
    }

    /**
     * True as soon as any entry's id equals the ALL status code. A null list, or one without that
     * entry, gives false.
     */
    fun hasSelectedAll(list: ArrayList<ListTaskFilterEntity>?): Boolean {
        try {
            list?.forEach {
                if (it.id == TaskStatusEnum.ALL.code) {
                    return true
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
        return false
    }

    fun hasSelectedAllType(list: ArrayList<ListTaskFilterEntity>?): Boolean {
        try {
            list?.forEach {
                // The same check, against the ALL task type code.
                if (it.id == TaskTypeEnum.ALL.code) {
                    return true
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
        return false
    }

    fun logInfoDevice() {
        try {
            // Every line is logged at error level under one tag.
            Log.e("INFO_DEVICE", "SERIAL: " + Build.SERIAL)
            Log.e("INFO_DEVICE", "MODEL: " + Build.MODEL)
            Log.e("INFO_DEVICE", "ID: " + Build.ID)
            Log.e("INFO_DEVICE", "Manufacture: " + Build.MANUFACTURER)
            Log.e("INFO_DEVICE", "brand: " + Build.BRAND)
            Log.e("INFO_DEVICE", "type: " + Build.TYPE)
            Log.e("INFO_DEVICE", "user: " + Build.USER)
            Log.e("INFO_DEVICE", "BASE: " + Build.VERSION_CODES.BASE)
            Log.e("INFO_DEVICE", "INCREMENTAL " + Build.VERSION.INCREMENTAL)
            Log.e("INFO_DEVICE", "SDK  " + Build.VERSION.SDK)
            Log.e("INFO_DEVICE", "BOARD: " + Build.BOARD)
            Log.e("INFO_DEVICE", "BRAND " + Build.BRAND)
            Log.e("INFO_DEVICE", "HOST " + Build.HOST)
            Log.e("INFO_DEVICE", "FINGERPRINT: " + Build.FINGERPRINT)
            Log.e("INFO_DEVICE", "Version Code: 202507162")
            Log.e("INFO_DEVICE", "GetScreenWidth: ${getScreenWidth()}")
            Log.e("INFO_DEVICE", "GetScreenHeight: ${getScreenHeight()}")
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }

    /**
     * True when date1 falls on the calendar day before date2. Calendar.add rolls the month and
     * year, so when date2 is the first of a month, date1 must be on the last day of the previous
     * month.
     */
    fun isYesterday(date1: Date?, date2: Date?): Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.time = date1
        val calendar2 = Calendar.getInstance()
        calendar2.time = date2
        // lùi date2 một ngày để so sánh, kể cả khi qua tháng hoặc năm
        calendar2.add(Calendar.DAY_OF_MONTH, -1)
        val year1 = calendar1.get(Calendar.YEAR)
        val month1 = calendar1.get(Calendar.MONTH)
        val day1 = calendar1.get(Calendar.DAY_OF_MONTH)

        val year2 = calendar2.get(Calendar.YEAR)
        val month2 = calendar2.get(Calendar.MONTH)
        val day2 = calendar2.get(Calendar.DAY_OF_MONTH)

        return year1 == year2 && month1 == month2 && day1 == day2
    }

    fun handleError(throwable: Throwable, successCallBack: () -> Unit) {
        try {
            if (throwable is HttpException) {
                // Only HTTP 401 leads to LoginModel.reLogin with successCallBack. Every other
                // error, HTTP or not, is ignored here.
                if (throwable.code() == 401) LoginModel().reLogin(successCallBack)
            }
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }

    fun handleException(e: Exception) {
        try {
            // A failure while logging is itself caught. A null message skips the log call and
            // leaves only the stack trace.
            e.printStackTrace()
            e.message?.let { Log.e("Error", it) }
        } catch (ex: Exception) {
            ex.message?.let { Log.e("Error Exception", it) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> cloneListObject(list: ArrayList<T>?): ArrayList<T>? {
        // A null list gives null, and null elements are copied as null into a new list.
        if (list == null) return null
        // Each element is cloned with its own runtime class, so the element type is kept.
        return list.mapTo(ArrayList<T>()) { item -> if (item == null) item else cloneObject(item, (item as Any).javaClass as Class<out T>) }
    }

    fun copyToClipboard(context: Context, text: CharSequence?, htmlText: String? = null) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Drops each pair of consecutive newlines, so "a\n\n\nb" becomes "a\nb", and uses an empty
        // clip label.
        val clip = ClipData.newPlainText("", text.toString().replace("\n\n", ""))
        clipboard.setPrimaryClip(clip)
    }

    fun setFullStatusBarLight(activity: Activity) {
        try {
            // Clears the translucent flag first so the status bar color takes effect. Versions
            // before M keep gray_dark, because light status bar icons are only available from M. M
            // and later get a white bar with dark icons and content drawn under it.
            setWindowFlag(activity, on = false)
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.gray_dark)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.white)
            }
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }

    fun setFullStatusBar(activity: Activity) {
        try {
            // Content is laid out under a transparent status bar. Views must leave room
            // themselves, as the overloads below do with a spacer view.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setWindowFlag(activity, on = false)
            activity.window.statusBarColor = Color.TRANSPARENT
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }


    fun setFullStatusBarLight(activity: Activity, viewStatusBar: View) {
        // Applies the style, then gives viewStatusBar the status bar height so content below it is
        // not covered.
        setFullStatusBarLight(activity)
        setHeightStatusBar(activity, viewStatusBar)
    }

    fun setFullStatusBar(activity: Activity, viewStatusBar: View) {
        setFullStatusBar(activity)
        setHeightStatusBar(activity, viewStatusBar)
    }

    /**
     * Function khai báo biến trạng thái
     * @param on trạng thái mở
     */
    fun setWindowFlag(activity: Activity, on: Boolean) {
        try {
            val win = activity.window
            val winParams = win.attributes
            // FLAG_TRANSLUCENT_STATUS is set or cleared without touching other flags. Assigning
            // attributes back is what makes the window apply the change.
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            if (on) {
                winParams.flags = winParams.flags or bits
            } else {
                winParams.flags = winParams.flags and bits.inv()
            }
            win.attributes = winParams
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }

    fun setHeightStatusBar(activity: Activity, view: View?) {
        if (view != null) {
            try {
                // The spacer gets the height only on Android M and later; on older versions its
                // height is left as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.layoutParams.height = getHeightStatusBar(activity)
                }
            } catch (ex: java.lang.Exception) {
                handleException(ex)
            }
        }
    }

    fun getHeightStatusBar(context: Context): Int {
        try {
            // Looks up the platform dimension by name, and returns 0 if it does not exist.
            val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
        return 0
    }

    fun setShow(user: User?) {
        // Writes the same key as setCacheUser, so it replaces the cached user.
        PreferenceHelper.instance.put("CACHE_USER", Gson().toJson(user))
    }

    fun <T> convertJsonToObject(json: String, classT: Class<T>): T {
        // Gson returns null for empty input, which is what the cache getters pass when a key is
        // missing.
        return Gson().fromJson(json, classT)
    }

    fun <I> convertJsonToList(json: String, type: Type): ArrayList<I>? {
        return try {
            // Malformed JSON is logged and turned into null instead of being thrown. type must
            // describe the whole list, as the TypeToken callers supply.
            GsonBuilder().create().fromJson<ArrayList<I>>(json, type)
        } catch (ex: java.lang.Exception) {
            handleException(ex)
            null
        }
    }


    fun getShortName(name: String?): String {
        try {
            if (name.isNullOrEmpty()) return ""
            var result: String
            val trimmedName = name.trim()
            // Takes initials from the first and last space-separated words: John Smith gives JS,
            // and a single word such as alice gives A. Trimming first and dropping trailing empty
            // tokens keeps the first and last tokens non-empty, so double spaces inside the name
            // do not matter.
            val tokens = trimmedName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (tokens.size >= 2) {
                result = tokens[0].trim().first().uppercase()
                result += tokens[tokens.size - 1].trim().first().uppercase()
            } else result = tokens[tokens.size - 1].trim().first().uppercase()
            return result

        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
        return ""
    }

    /**
     * Bỏ dấu tiếng Việt
     */
    fun stripAcents(value: String?): String? {
        if (value == null) {
            return null
        }
        return try {
            // NFD splits accented letters into base letters and combining marks, and the pattern
            // removes the marks. Two code points that remain are then replaced with D and d. Null
            // input gives null, and so does any error.
            val temp = Normalizer.normalize(value, Normalizer.Form.NFD)
            val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            pattern.matcher(temp).replaceAll("")
                .replace("\u0110".toRegex(), "D")
                .replace("\u0111".toRegex(), "d")
        } catch (ex: Exception) {
            handleException(ex)
            null
        }
    }

    fun createGsonISODate(): Gson {
        // The pattern is month, day, year, then a 12-hour clock with an AM/PM marker, used for
        // both reading and writing dates.
        val gsonFormatDateTime = "MM/dd/yyyy hh:mm:ss a"
        return createGsonFormatDate(gsonFormatDateTime)
    }

    private fun createGsonFormatDate(formatDate: String): Gson {
        return GsonBuilder().setDateFormat(formatDate).setDateFormat(formatDate).create()
    }

    fun getDisposableFromSubscribeWith(timeDelay: Long? = 100, timeUnit: TimeUnit? = TimeUnit.MILLISECONDS, consumer: (() -> Unit)? = null): Disposable {
        // Emits once after the delay (100 ms by default), then runs consumer on the main thread;
        // disposing the returned Disposable before then cancels it. A null timeDelay makes the !!
        // throw, while a null timeUnit falls back to milliseconds.
        return Observable.just("")
            .delay(timeDelay!!, timeUnit ?: TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                consumer?.invoke()
            }
    }

    /**
     * True for the large and extra-large screen size buckets, compared on the masked screenLayout
     * size.
     */
    fun isTablet(context: Context) = (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
