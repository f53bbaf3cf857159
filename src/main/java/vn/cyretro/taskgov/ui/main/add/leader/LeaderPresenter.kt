/*
 * Loads the leaders of the cached user's organization unit, turns each into an employee entry,
 * marks those the caller had already picked and hands the list to the view. getLeader starts the
 * request. Its observer converts the response and runs validateListSelected before
 * view.getLeaderDone, so the view receives the list already marked and reordered. Subscriptions go
 * into the CompositeDisposable passed in by the caller, which controls their lifetime.
 */
package vn.cyretro.taskgov.ui.main.add.leader

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

class LeaderPresenter(
    view: ILeaderContract.IExecutorView,
    val disposable: CompositeDisposable
) : BasePresenter<ILeaderContract.IExecutorView, BaseModel>(view, disposable), ILeaderContract.IExecutorPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getLeader(listSelectedBefore: ArrayList<EmployeeEntity>) {
        try {
            // The request runs on the io scheduler and the observer callbacks run on the Android
            // main thread, so onNext and onError can touch the view directly.
            ServiceRetrofit.newInstance().getListLeader(GovCommon.cacheUser.organizationUnitID)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<BossEntity>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Keeping the subscription in the shared composite lets its owner cancel
                        // the pending request, and any later view callback, by clearing that
                        // composite.
                        disposable.add(d)
                    }

                    override fun onNext(t: BaseAppResponse<ArrayList<BossEntity>>) {
                        try {
                            if (t.success) {
                                // A null data field gives an empty list, which still reaches
                                // getLeaderDone.
                                val list = arrayListOf<EmployeeEntity>()
                                t.data?.forEach {
                                    list.add(EmployeeEntity().initWithData(it))
                                }
                                // Tìm kiếm trong danh sách các người đã được chọn,
                                // nếu tìm đc thì đánh dấu là đã chọn
                                validateListSelected(listSelectedBefore, list)
                                view.getLeaderDone(list)
                            } else {
                                // A response flagged as unsuccessful goes to the same onFailed
                                // path as a network error.
                                view.onFailed()
                            }
                        } catch (e: Exception) {
                            GovCommon.handleException(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.onFailed()
                    }

                    override fun onComplete() {

                    }

                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Kiểm tra danh sách được chọn trước đó và danh sách phản hồi
     * Nếu _response.userID == _result.userID thì đánh dấu là đã chọn
     */
    private fun validateListSelected(
        listSelectedBefore: ArrayList<EmployeeEntity>,
        response: ArrayList<EmployeeEntity>?
    ) {
        try {
            // With nothing selected before, no entry is marked and the server order is kept.
            if (listSelectedBefore.isNullOrEmpty()) {
                return
            }
            response?.forEach { _response ->
                for (i in 0 until listSelectedBefore.size) {
                    val _result = listSelectedBefore[i]
                    // Entries match by userID alone. The inner loop stops at the first hit, so
                    // duplicates in the earlier selection mark an entry only once.
                    if (_response.userID == _result.userID) {
                        _response.isItemSelected = true
                        break
                    }
                }
            }
            //sắp xếp danh sách phản hồi
            if (!response.isNullOrEmpty()) {
                // The key is false for selected entries, and false sorts before true, so selected
                // leaders move to the top. sortBy is stable: for server order A, B, C with only B
                // selected, the result is B, A, C.
                response.sortBy { !it.isItemSelected }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


}
