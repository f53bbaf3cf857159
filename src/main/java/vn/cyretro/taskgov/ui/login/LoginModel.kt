/*
 * Signs the user in and manages push-notification device registration, sending each request
 * through RxJava Retrofit calls that run on the io scheduler and report back on the main thread. A
 * successful login stores the encrypted user name, the encrypted password and the session cookie
 * in PreferenceHelper. reLogin reads those cached values back and calls login again, opening the
 * login screen if that fails. The "NEED_REGISTER_DEVICE" flag links the device methods:
 * registering clears it and unregistering sets it again, so checkRegisterDevice only registers a
 * device that is not already registered.
 */
package vn.cyretro.taskgov.ui.login

import android.content.Intent
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import vn.cyretro.taskgov.GovApplication
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.entity.login.LoginResponse
import vn.cyretro.taskgov.entity.login.ObjectLogin
import vn.cyretro.taskgov.entity.notification.DeviceParamEntity
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

class LoginModel : BaseModel() {

    /**
     * Starts LoginActivity from the inherited context; reLogin uses this when the cached
     * credentials no longer work.
     */
    internal fun directToLoginScreen() {
        try {
            context.startActivity(Intent(context, LoginActivity::class.java))
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Check register device for push notification
     */
    fun checkRegisterDevice(registerSuccess: ((Boolean) -> Unit)? = null) {
        try {
            // Firebase is initialised before its token is read; a null token skips the whole
            // block, so nothing is registered until a token exists.
            FirebaseApp.initializeApp(GovApplication.mInstance)
            FirebaseInstanceId.getInstance().token?.let { token ->
                val needRegisterDevice = PreferenceHelper.instance.mSharedPreferences?.getBoolean("NEED_REGISTER_DEVICE", true)
                    ?: true
                // The flag counts as true when it is missing or the preferences are null, so a
                // device registers on first run; an empty token is never sent.
                if (token.isNotEmpty() && needRegisterDevice) {
                    registerDevice(token, registerSuccess)
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * On success the callback gets onSuccess and then onFinish, and a rejected response gets
     * onFail and then onFinish. A transport error gets only onFail, because Rx does not call
     * onComplete after onError. Without network only onFinish runs.
     */
    fun login(objectLogin: ObjectLogin, iCallbackResponse: ICallbackResponse<LoginResponse>) {
        if (!GovCommon.checkNetworkWithToast(GovApplication.mInstance.applicationContext)) {
            iCallbackResponse.onFinish()
            return
        }
        try {
            val service = ServiceRetrofit.newInstance()
            // The request runs on the io scheduler and results come back on the main thread, so
            // the callbacks can touch views.
            service.login(objectLogin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(object : Observer<Response<ResponseBody>> {
                    override fun onComplete() {
                        iCallbackResponse.onFinish()
                    }

                    override fun onError(e: Throwable) {
                        iCallbackResponse.onFail(GovApplication.mInstance.getString(R.string.ApplicationError))
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("===onSubscribe","onSubscribe")
                    }

                    override fun onNext(value: Response<ResponseBody>) {
                        try {
                            // A missing body becomes the text "null" before parsing, and reading
                            // the body can throw the IOException handled below.
                            val response: LoginResponse? = GovCommon.convertJsonToObject(
                                value.body()?.string().toString(), LoginResponse::class.java
                            )
                            // A subCode of 9 is accepted just like the success flag, and both
                            // paths cache the credentials and the cookie.
                            if (response != null && (response.success || response.subCode == 9)) {
                                // The values are stored encrypted, and reLogin decrypts them to
                                // send them again.
                                PreferenceHelper.instance.put("CACHE_MISA_ID", objectLogin.userName?.let { GovCommon.encrypt(it) })
                                PreferenceHelper.instance.put("CACHE_PASSWORD", objectLogin.password?.let { GovCommon.encrypt(it) })
                                // Extract the session id from the Set-Cookie headers
                                val listCookie = value.headers().values("Set-Cookie").filter {
                                    it.contains("x-sessionid=".toRegex())
                                }.map {
                                    // Keeps the first attribute of the header and strips the name,
                                    // so "x-sessionid=abc123; Path=/" becomes "abc123".
                                    it.split(";".toRegex()).firstOrNull()
                                        ?.trim()
                                        ?.replace("x-sessionid=".toRegex(), "")
                                }
                                // Empty values are dropped; when several headers match, each one
                                // overwrites "COOKIE", so the last one is kept.
                                listCookie.filter { cookie ->
                                    !cookie.isNullOrEmpty()
                                }.forEach {
                                    PreferenceHelper.instance.put("COOKIE", GovCommon.encrypt(it!!))
                                }
                                iCallbackResponse.onSuccess(response)
                            } else {
                                // The server's errorSubCode text is shown when it is non-empty;
                                // otherwise, including when the response is null, the generic
                                // ApplicationError string is shown.
                                iCallbackResponse.onFail(
                                    if (response?.errorSubCode().isNullOrEmpty()) {
                                        GovApplication.mInstance.getString(R.string.ApplicationError)
                                    } else response?.errorSubCode()
                                )
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // Only a failure while reading the body lands here, and it is reported
                            // with the generic message.
                            iCallbackResponse.onFail(GovApplication.mInstance.getString(R.string.ApplicationError))
                        }
                    }
                })

        } catch (ex: Exception) {
            // Only catches failures while building or subscribing to the request; errors during
            // the request go to onError.
            GovCommon.handleException(ex)
        }
    }


    /**
     * Log in again with the cached credentials
     * @param successCallBack called when the login succeeds
     */
    fun reLogin(successCallBack: () -> Unit) {
        try {
            // A missing cached value is replaced with an empty string before decrypting.
            val misaId = GovCommon.decrypt(PreferenceHelper.instance.get("CACHE_MISA_ID", String::class.java) ?: "")
            val password = GovCommon.decrypt(PreferenceHelper.instance.get("CACHE_PASSWORD", String::class.java) ?: "")
            // Any onFail sends the user to the login screen. This callback does not override
            // onFinish, so with no network neither successCallBack nor directToLoginScreen runs.
            login(ObjectLogin(userName = misaId, password = password), object : ICallbackResponse<LoginResponse> {
                override fun onFail(error: String?) {
                    directToLoginScreen()
                }

                override fun onSuccess(t: LoginResponse?) {
                    successCallBack.invoke()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
            directToLoginScreen()
        }
    }

    /**
     * Returns silently, without calling registerSuccess, when there is no network, no cached
     * userID or an empty token.
     */
    fun registerDevice(token: String, registerSuccess: ((Boolean) -> Unit)? = null) {
        try {
            if (!GovCommon.checkNetworkWithToast(context)) {
                return
            }
            val cacheUser = GovCommon.getCacheUser()
            val service = ServiceRetrofit.newInstance()
            if (!cacheUser.userID.isNullOrEmpty() && token.isNotEmpty()) {
                service.registerDevice(DeviceParamEntity(cacheUser.userID, token))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<Any>> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(value: BaseAppResponse<Any>) {
                            if (value.success) {
                                // Clearing the flag stops checkRegisterDevice from registering
                                // again on later starts.
                                PreferenceHelper.instance.put("NEED_REGISTER_DEVICE", false)
                            }
                            registerSuccess?.invoke(value.success)
                        }

                        override fun onError(e: Throwable) {
                            // The caller hears false first, then handleError receives a retry that
                            // repeats the same call, so registerSuccess can be invoked more than
                            // once.
                            registerSuccess?.invoke(false)
                            GovCommon.handleError(e) {
                                registerDevice(token, registerSuccess)
                            }
                        }
                    })
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Reads the current Firebase token itself; with no network or a null or empty token,
     * unregisterSuccess is never invoked.
     */
    fun unRegisterDevice(unregisterSuccess: ((Boolean) -> Unit)) {
        try {
            if (!GovCommon.checkNetworkWithToast(context)) {
                return
            }
            val service = ServiceRetrofit.newInstance()
            FirebaseInstanceId.getInstance().token?.let { token ->
                if (token.isNotEmpty()) {
                    val cacheUser = GovCommon.getCacheUser()
                    // Unlike registerDevice, the cached userID is sent without checking that it is
                    // empty.
                    service.unRegisterDevice(DeviceParamEntity(cacheUser.userID, token))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<BaseAppResponse<Any>> {
                            override fun onComplete() {
                            }

                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(value: BaseAppResponse<Any>) {
                                if(value.success) {
                                    // Setting the flag again makes the next checkRegisterDevice
                                    // register the device anew.
                                    PreferenceHelper.instance.put("NEED_REGISTER_DEVICE", true)
                                }
                                unregisterSuccess.invoke(value.success)
                            }

                            override fun onError(e: Throwable) {
                                unregisterSuccess.invoke(false)
                                GovCommon.handleError(e) {
                                    unRegisterDevice(unregisterSuccess)
                                }
                            }
                        })
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
