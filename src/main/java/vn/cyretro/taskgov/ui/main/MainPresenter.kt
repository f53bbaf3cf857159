/*
 * Sends the main screen's server requests through the base model's async helper, passing this
 * presenter, an apiService call and a callback object for each. Results reach the caller in one of
 * three ways: a consumer lambda for the version check, the view's showNPS for surveys, or the
 * GovCommon cache for priority config. No onFail handler takes any action, so a failed request
 * produces no consumer, view or cache call. Each method wraps request setup in try/catch and sends
 * any exception thrown there to GovCommon.handleException.
 */
package vn.cyretro.taskgov.ui.main

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.CheckUpdateResponse
import vn.cyretro.taskgov.entity.ISMACResponse
import vn.cyretro.taskgov.entity.NPSResponse
import vn.cyretro.taskgov.entity.PriorityConfigResponse
import vn.cyretro.taskgov.entity.task.param.CheckVersionParam
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam
import vn.cyretro.taskgov.entity.task.param.GetPriorityConfigParam
import vn.cyretro.taskgov.utils.GovCommon

/**
 * The view and disposable go straight to BasePresenter, whose inherited view, model and apiService
 * are used by every method below.
 */
class MainPresenter(view: IMainContract.IMainView, disposable: CompositeDisposable) :
    BasePresenter<IMainContract.IMainView, BaseModel>(view, disposable),
    IMainContract.IMainPresenter {
    /**
     * Supplies a plain BaseModel; every request in this class is sent through model?.async on it.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun checkVersion(param: CheckVersionParam, consumer: (CheckUpdateResponse?) -> Unit) {
        try {
            // Because model is nullable, a null model means no request is made and the consumer is
            // never invoked.
            model?.async(
                this,
                apiService.checkVersion(param = param),
                object : ICallbackResponse<CheckUpdateResponse> {
                    override fun onFail(error: String?) {
                    }

                    override fun onSuccess(response: CheckUpdateResponse?) {
                        // The consumer gets the response unchanged, so it must handle null itself.
                        consumer.invoke(response)
                    }
                }
            )
        } catch (e: Exception) {
            // Exceptions raised while building or submitting the request stop here instead of
            // reaching the caller.
            GovCommon.handleException(e)
        }
    }

    override fun getLinkSurvey(param: GetLinkSurveyParam) {
        try {
            model?.async(
                this,
                apiService.getLinkSurvey(param = param),
                object : ICallbackResponse<String> {
                    override fun onFail(error: String?) {
                    }

                    override fun onSuccess(response: String?) {
                        // The survey link comes back as a JSON string; parse failures yield null
                        val npsResponse = if (response.isNullOrEmpty()) null else try {
                            // Null or empty strings never reach Gson. A JSON "null" body comes
                            // through as null rather than throw.
                            GsonBuilder().enableComplexMapKeySerialization().create().fromJson<NPSResponse>(
                                response,
                                object : TypeToken<NPSResponse>() {}.type
                            )
                        } catch (e: Exception) {
                            // Malformed JSON is absorbed here, so a bad body becomes null like an
                            // empty one.
                            null
                        }
                        // showNPS is called even with null, for example on an empty body or a
                        // parse failure. getListSurvey, by contrast, calls it only for a non-null
                        // response.
                        view.showNPS(npsResponse)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getListSurvey(param: GetLinkSurveyParam) {
        try {
            model?.async(this, apiService.getListSurvey(param = param),
                object : ICallbackResponse<NPSResponse> {
                    override fun onFail(error: String?) {
                    }

                    override fun onSuccess(response: NPSResponse?) {
                        // A null response skips showNPS entirely, so the view is not told about an
                        // empty result.
                        response?.let {
                            view.showNPS(it)
                        }
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getNotifyISMAC(consumer: (ISMACResponse?) -> Unit) {
        try {
            // The cached user's userID is sent twice: once with the "TAGO" prefix (user 42 gives
            // "TAGO42") and once on its own.
            val user = GovCommon.getCacheUser()
            model?.async(this, apiService.getNotifyISMAC(
                "TAGO${user.userID}",
                "TAGO",
                true,
                user.userID,
                -3,
                "TaskGov"
            ),
                object : ICallbackResponse<MutableList<ISMACResponse>> {
                    override fun onFail(error: String?) {
                    }

                    override fun onSuccess(response: MutableList<ISMACResponse>?) {

                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * lấy danh sách thang điểm sắp xếp trong dự án
     */
    override fun getPriorityConfig() {
        try {
            // This reads the cached user without using the result, so any exception it throws is
            // still routed to handleException.
            GovCommon.getCacheUser()
            model?.async(this, apiService.getPriorityConfig(GetPriorityConfigParam()),
                object : ICallbackResponse<MutableList<PriorityConfigResponse>> {
                    override fun onFail(error: String?) {
                    }

                    override fun onSuccess(response: MutableList<PriorityConfigResponse>?) {
                        // Any non-null list, including an empty one, is handed to
                        // setCacheConfigPriority. A null response leaves the cache call out.
                        response?.let { GovCommon.setCacheConfigPriority(it) }
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun updateNotificationIsViewed(notificationID: Int) {
        try {
            model?.async(
                this,
                apiService.updateViewNotification(
                    notificationID
                ), object : ICallbackResponse<Any> {
                    override fun onFail(error: String?) {
                    }

                    // The response body is ignored; the request only reports the notification as
                    // viewed.
                    override fun onSuccess(response: Any?) {
                    }

                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
