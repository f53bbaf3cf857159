/*
 * Runs the sign-in screen: it reads a user name and password, checks them locally, and passes a
 * valid pair to LoginPresenter. The presenter's view callbacks then either open MainActivity or
 * mark both fields as wrong. initView fills the fields from cached, encrypted preferences before
 * initListener attaches the watchers, click handlers and keyboard actions, and that order decides
 * which icons update when the fields are prefilled. Text watchers undo the error state that
 * validateData and onFail set. A touch override removes focus and hides the keyboard when the user
 * taps outside a field. Most handlers wrap their work in try/catch and send failures to
 * GovCommon.handleException.
 */
package vn.cyretro.taskgov.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.thekhaeng.pushdownanim.PushDownAnim

import kotlinx.android.synthetic.main.activity_login.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.entity.login.LoginResponse
import vn.cyretro.taskgov.entity.login.ObjectLogin
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.utils.AnimationUtilities
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.utils.extensions.onClick
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils
import vn.cyretro.taskgov.utils.keyboard.KeyboardVisibilityEvent

/**
 * Serves as the view for LoginPresenter and as the one click listener for all four push-down
 * views, choosing what to do by view id in onClick.
 */
class LoginActivity : BaseActivity<LoginPresenter>(), IContactLogin.ILoginView, View.OnClickListener {
    /**
     * True while the password shows as plain text. It starts false, which matches the masked
     * field, and only showPassword() changes it.
     */
    private var showPassword = false
    private fun directToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Clear-task plus new-task empties the back stack, so Back from the main screen cannot
        // return to this login screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun directToWebView(url: String){
        try {
            // If no app handles ACTION_VIEW for the URL, startActivity throws, and the catch
            // passes the error to handleException instead of letting the app crash.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            // All four views get the same press timing (50 ms push, 125 ms release), and each
            // reports to this activity's onClick.
            PushDownAnim.setPushDownAnimTo(btnLogin).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(tvForgotPassword).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(ivHidePassword).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(ivCancel).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
            edEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(text: Editable?) {
                }

                // Shows ivCancel only while there is text. On every change it also removes the red
                // border and label set by validateData or onFail, including when ivCancel empties
                // the field.
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    if (edEmail.text != null && edEmail.text.toString().isNotEmpty()) {
                        ivCancel.visibility = View.VISIBLE
                    } else {
                        ivCancel.visibility = View.GONE
                    }
                    rlEmail.setBackgroundResource(R.drawable.border_edittext_login)
                    tvUsernameError.visibility = View.GONE
                }

            })
            edPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {

                }

                // Shows the eye icon only while there is text, and any edit removes the password
                // error state.
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    if (edPassword.text != null && edPassword.text.toString().isNotEmpty()) {
                        ivHidePassword.visibility = View.VISIBLE
                    } else {
                        ivHidePassword.visibility = View.GONE
                    }
                    rlPassword.setBackgroundResource(R.drawable.border_edittext_login)
                    tvPasswordError.visibility = View.GONE
                }

            })
            // Returning true consumes the action. NEXT moves focus to the password field; any
            // other action falls through to default handling.
            edEmail.setOnEditorActionListener { view, i, event ->
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    edPassword.requestFocus()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            // DONE from the keyboard submits the form the same way the login button does.
            edPassword.setOnEditorActionListener { view, i, event ->
                if (i == EditorInfo.IME_ACTION_DONE) {
                    onLogin()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            tvHelp.onClick {
                mNavigator.openUrl("https://help.example/article-categories/mobile/")
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    private fun onLogin() {
        try {
            // The loading dialog appears before validation, so a null result from validateData
            // must hide it again. With a valid pair it stays up while the presenter's login runs.
            showDialogLoading()
            KeyboardUtils.hideSoftKeyboard(this)
            val objectLogin = validateData()
            objectLogin?.let {
                mPresenter.login(it)
            } ?: run {
                hideDialogLoading()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Switches between masked and plain text. With showPassword false, the first tap applies
     * HideReturnsTransformationMethod so the text is visible, sets the show icon and sets the flag
     * to true; the next tap reverses all three. setSelection to the text length puts the caret
     * back at the end after the transformation changes.
     */
    private fun showPassword() {
        try {
            if (showPassword) {
                edPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                edPassword.text?.let { edPassword.setSelection(it.length) }
                ivHidePassword.setImageResource(R.drawable.ic_hide_password2)
            } else {
                edPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                edPassword.text?.let { edPassword.setSelection(it.length) }
                ivHidePassword.setImageResource(R.drawable.ic_show_password)
            }
            showPassword = !showPassword
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Checks the user name first and stops at the first empty field, so at most one field is
     * marked per attempt. If both are empty, only the user name shows an error. Before returning
     * null it shows a toast, the keyboard, a red border, a shake and the label.
     */
    private fun validateData(): ObjectLogin? {
        val userName = edEmail.text.toString().trim()
        if (userName.isEmpty()) {
            showToastError(getString(R.string.validate_misa_id))
            KeyboardUtils.showKeyboard(this)
            rlEmail.setBackgroundResource(R.drawable.border_edittext_login_error)
            rlEmail.startAnimation(AnimationUtilities.shakeError())
            tvUsernameError.visibility = View.VISIBLE
            return null
        }
        val password = edPassword.text.toString().trim()
        if (password.isEmpty()) {
            showToastError(getString(R.string.validate_password))
            KeyboardUtils.showKeyboard(this)
            rlPassword.setBackgroundResource(R.drawable.border_edittext_login_error)
            rlPassword.startAnimation(AnimationUtilities.shakeError())
            tvPasswordError.visibility = View.VISIBLE
            return null
        }
        // Both fields are checked and sent trimmed, so input of only spaces is refused here.
        return ObjectLogin(userName, password)
    }

    /**
     * On each ACTION_DOWN, compares the touch's raw screen coordinates with the focused EditText's
     * global visible rectangle. A touch outside it clears focus and hides the soft keyboard. The
     * event always goes on to super afterwards, so the touched view still receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // When no view has focus, there is no field to release and no keyboard to hide.
            val v: View = currentFocus ?: return super.dispatchTouchEvent(ev)
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    Log.d("focus", "touchevent")
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        try {
            setHideKeyBroadWhenTouchOutSiteEditText(false)
            GovCommon.setFullStatusBarLight(this@LoginActivity)
            GovCommon.setHeightStatusBar(this@LoginActivity, this.viewStatusBar)
            // Both cached values are stored encrypted and are decrypted before they fill the
            // fields. A null or empty value means nothing was cached, and the field keeps its
            // layout state.
            val objectMisaId: String? =
                PreferenceHelper.instance.get("CACHE_MISA_ID", String::class.java)
            val objectPassword: String? =
                PreferenceHelper.instance.get("CACHE_PASSWORD", String::class.java)
            if (!objectMisaId.isNullOrEmpty()) {
                edEmail.setText(GovCommon.decrypt(objectMisaId))
                // Listeners are attached only when initListener runs below, so setText here fires
                // no watcher. ivCancel is therefore shown by hand, while the eye icon for a
                // prefilled password keeps its layout visibility.
                ivCancel.visibility = View.VISIBLE
            }
            if (!objectPassword.isNullOrEmpty()) {
                edPassword.setText(GovCommon.decrypt(objectPassword))
            }
            val layoutParams = this@LoginActivity.lnContentRoot.layoutParams
            // The cast expects lnContentRoot's layout params to be FrameLayout params. If it
            // throws, the catch runs and initListener is never reached.
            val frameLayoutParams = layoutParams as FrameLayout.LayoutParams
            initListener()
            // On short screens, shift the content up while the keyboard is open
            KeyboardVisibilityEvent.setEventListener(this){isOpen ->
                if (GovCommon.screenHeight <= 2060) {
                    if (isOpen) {
                        // If lnInputLogin is 600 px tall and dimen_20 resolves to 40 px, opening
                        // the keyboard sets topMargin to -300 + 40 = -260, and closing it restores
                        // 0. On taller screens the margin never changes.
                        frameLayoutParams.topMargin = -(lnInputLogin.getHeight() / 2) + resources.getDimensionPixelOffset(R.dimen.dimen_20)
                    } else {
                        frameLayoutParams.topMargin = 0
                    }
                }
                // Assigning layoutParams requests a new layout so the margin takes effect. This
                // runs on every keyboard event, even when the margin was left unchanged.
                lnContentRoot.layoutParams = frameLayoutParams
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onClick(p0: View?) {
        try {
            // Ids other than the four registered views are ignored.
            when (p0?.id) {
                R.id.btnLogin -> {
                    onLogin()
                }
                R.id.tvForgotPassword -> {
                    GovCommon.disableView(p0)
                    // Unlike validateData, this check does not trim the text, and it only shows
                    // the label. The border and keyboard are left as they are.
                    if (edEmail.text.isNullOrEmpty()) {
                        showToastError(getString(R.string.validate_misa_id))
                        tvUsernameError.visibility = View.VISIBLE
                    } else {
                        // Uri.encode escapes the user name so that characters such as & or spaces
                        // cannot break the query string.
                        directToWebView("https://id.example/account/forgotpassword?returnUrl=%2Fconnect&username=${Uri.encode(edEmail.text.toString())}")
                    }
                }
                R.id.ivHidePassword -> {
                    showPassword()
                }
                R.id.ivCancel -> {
                    // Clearing the text fires the email watcher, which hides ivCancel and the user
                    // name error state.
                    edEmail.setText(null)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Both fields get the error border and shake. The next edit to either field clears only that
     * field's border, through its watcher.
     */
    override fun onFail(error: String?) {
        try {
            showToastError(error)
            rlEmail.setBackgroundResource(R.drawable.border_edittext_login_error)
            rlEmail.startAnimation(AnimationUtilities.shakeError())
            rlPassword.setBackgroundResource(R.drawable.border_edittext_login_error)
            rlPassword.startAnimation(AnimationUtilities.shakeError())
        }catch (ex:Exception){
            GovCommon.handleException(ex)
        }
    }

    override fun onSuccessLogin(response: LoginResponse?) {
        try {
            // The response is not read; any success replaces the task with MainActivity.
            directToMainActivity()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): LoginPresenter {
        // Builds a new presenter bound to this view and to the base class's compositeDisposable.
        return LoginPresenter(this, compositeDisposable)
    }

}
