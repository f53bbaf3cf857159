/*
 * Hosts the main screen: a ViewPager of four child fragments driven by a custom bottom bar of five
 * entries. The middle, empty entry opens the add-task sheet instead of a page. Taps on the bar go
 * through setCurrentTabSelect, which maps bar positions to pager indexes or posts a reselect event
 * when the page is already shown. New-notification events arrive over EventBus; each one raises
 * the badge on the last bar entry and inserts the item into the notification page. fragmentList
 * and the bar are both addressed by index, so their orders must stay aligned.
 */
package vn.cyretro.taskgov.ui.main.add.maincontent

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.gson.annotations.SerializedName
import kotlinx.android.synthetic.main.fragment_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.base.ViewPagerBaseAdapter
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.bottomnavigation.CustomBottomNavigation
import vn.cyretro.taskgov.customview.bottomnavigation.ETabSelect
import vn.cyretro.taskgov.customview.bottomnavigation.NavigationObject
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.events.EventInCreateNotificationCount
import vn.cyretro.taskgov.events.EventReselectTab
import vn.cyretro.taskgov.ui.main.add.AddTaskFragment
import vn.cyretro.taskgov.ui.main.calendar.CalendarFragment
import vn.cyretro.taskgov.ui.main.list.MainListFragment
import vn.cyretro.taskgov.ui.main.notification.NotificationFragment
import vn.cyretro.taskgov.ui.main.report.ReportFragment
import vn.cyretro.taskgov.utils.GovCommon

class MainFragment : BaseFragment<IMainFragmentContract.IMainFragmentPresenter>(),
    IMainFragmentContract.IMainFragmentView {
    companion object {
        @SerializedName("MainFragment") const val MainFragment_Name = "MainFragment"
    }

    /**
     * Pages in pager order. setCurrentTabSelect, onPageSelected and insertNotification all index
     * into this list, so the order must stay task, calendar, report, notification.
     */
    private val fragmentList = arrayListOf<BaseFragment<*>>()
    fun setCurrentTabSelect(position: Int) {
        try {
            // The add entry has no page of its own, so it shows the add-task sheet and leaves the
            // pager where it is.
            if (position == ETabSelect.ADD_INDEX.code) {
                val addTaskFragment: BaseBottomSheetDialogFragment = AddTaskFragment()
                addTaskFragment.show(this.mActivity.supportFragmentManager)
            } else if (position > ETabSelect.ADD_INDEX.code) {
                // Tapping the tab already shown does not change the page. Instead, that page's
                // tabToScroll value is posted in EventReselectTab so the matching child can react.
                if (vpMain.currentItem == position - 1) {
                    //post event để gọi đến fragment con để xử lý click lại chính nó
                    EventBus.getDefault().post(EventReselectTab(fragmentList[position - 1].tabToScroll))
                } else
                    vpMain.setCurrentItem(position - 1, false)
            } else {
                if (vpMain.currentItem == position) {
                    //post event để gọi đến fragment con để xử lý click lại chính nó
                    EventBus.getDefault().post(EventReselectTab(fragmentList[position].tabToScroll))
                } else
                    vpMain.setCurrentItem(position, false)
            }
        } catch (e: NullPointerException) {
            // Only NullPointerException is caught here; other exceptions reach the handler wrapped
            // around the bar click listener.
            GovCommon.handleException(e)
        }
    }

    private fun getDataTab(): MutableList<NavigationObject> {
        val data: MutableList<NavigationObject> = arrayListOf()
        data.add(
            NavigationObject(
                getString(R.string.bottom_tab_task),
                R.drawable.ic_tabbar_congviec,
                R.drawable.ic_tabbar_congviec_active,
                0,
                true
            )
        )
        data.add(
            NavigationObject(
                getString(R.string.bottom_tab_calendar),
                R.drawable.ic_tabbar_pheduyet,
                R.drawable.ic_tabbar_pheduyet_active,
                0,
                false
            )
        )
        // Placeholder entry with default values that stands for the add button. It makes the bar
        // one entry longer than fragmentList.
        data.add(
            NavigationObject()
        )
        data.add(
            NavigationObject(
                getString(R.string.bottom_tab_report),
                R.drawable.ic_tabbar_baocao,
                R.drawable.ic_tabbar_baocao_active,
                0,
                false
            )
        )
        data.add(
            NavigationObject(
                getString(R.string.bottom_tab_notify),
                R.drawable.ic_tabbarthongbao,
                R.drawable.ic_tabbarthongbao_active,
                0,
                false
            )
        )
        return data
    }

    override fun getLayoutId()= R.layout.fragment_main


    override fun initView(view: View) {
        //khởi tạo bus event để nhận tín hiệu từ list
        EventBus.getDefault().register(this)
        try {
            initViewpager()
            initBottomBar()
            mPresenter.getListNotification()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        //hủy đăng ký
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun getPresenter(): IMainFragmentContract.IMainFragmentPresenter {
        // The presenter is given the fragment's compositeDisposable, so its subscriptions are
        // collected in the same container.
        return MainFragmentPresenter(this, compositeDisposable)
    }

    /**
     * Khởi tạo bottom bar điều khiển viewpager
     */
    private fun initBottomBar() {
        try {
            bottomBar.setData(getDataTab())
            bottomBar.setClickBottomBar(object : CustomBottomNavigation.ClickBottomBar {
                override fun onClickBottomBar(position: Int) {

                    try {
                        setCurrentTabSelect(position)
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                }

            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    private fun initViewpager() {
        try {
            //list fragment in Maincontent

            //Ds công việc
            fragmentList.add(MainListFragment().setTypeTabToScroll(ETabSelect.TASK_INDEX))
            //Cal
            fragmentList.add(CalendarFragment().setTypeTabToScroll(ETabSelect.APPROVE_INDEX))
            //Báo cáo
            fragmentList.add(ReportFragment().setTypeTabToScroll(ETabSelect.REPORT_INDEX))
            //Thông báo
            fragmentList.add(
                NotificationFragment.newInstance("Notification")
                    .setTypeTabToScroll(ETabSelect.NOTIFY_INDEX)
            )

            val viewPagerBaseAdapter = ViewPagerBaseAdapter(childFragmentManager, fragmentList)
            vpMain.setAdapter(viewPagerBaseAdapter)
            // With the limit equal to the page count, all four pages stay alive, so switching tabs
            // does not recreate a child.
            vpMain.offscreenPageLimit = fragmentList.size
            vpMain.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    setStatusBarColor(position, viewPagerBaseAdapter)
                    // Index 3 is the notification page in fragmentList, and selecting it calls
                    // getDataFirstTime. The safe cast turns this into a no-op if the list order
                    // changes.
                    if (position == 3) {
                        (fragmentList[3] as? NotificationFragment)?.getDataFirstTime()
                    }
                }

            })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun setStatusBarColor(
        position: Int,
        viewPagerBaseAdapter: ViewPagerBaseAdapter
    ) {
    }


    /**
     * Thêm 1 phần tử vào thông báo
     * @param notifyItem
     */
    fun insertNotification(notifyItem: NotificationEntity) {
        try {
            // If the bar holds the five entries from getDataTab, itemCount - 2 is 3, which is the
            // notification page in fragmentList.
            if (bottomBar.adapter_2.itemCount > 1) {
                (fragmentList[bottomBar.adapter_2.itemCount - 2] as? NotificationFragment)?.insertNotificationRightNow(
                    notifyItem
                )
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun navigateNotification(notify: NotificationEntity) {
    }

    //nhận tín hiệu từ list để update số thông báo mới
    @Subscribe
    fun onInCreateNotificationCount(event: EventInCreateNotificationCount) {
        // Each step has its own try, so a failure while raising the badge still lets the item be
        // inserted into the notification page.
        try {
            increaseNotificationCount()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        try {
            insertNotification(event.notify)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    private fun increaseNotificationCount() {
        try {
            if (bottomBar.adapter_2.itemCount > 1) {
                // The badge belongs to the last bar entry, the notification tab; with five entries
                // that is index 4.
                val index = bottomBar.adapter_2.itemCount - 1
                val count = bottomBar.adapter_2.getItem(index).count + 1
                bottomBar.adapter_2.getItem(index).count = count
                // Changing the count alone does not redraw the entry; notifyItemChanged asks the
                // adapter to rebind only that entry.
                bottomBar.adapter_2.notifyItemChanged(index)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun decreaseNotificationCount() {
        try {
            if (bottomBar.adapter_2.itemCount > 1) {
                val index = bottomBar.adapter_2.itemCount - 1
                var count = bottomBar.adapter_2.getItem(index).count
                // The count drops only from 1 or more, so a badge at 0 stays at 0.
                if (count >= 1) {
                    count -= 1
                }
                bottomBar.adapter_2.getItem(index).count = count
                bottomBar.adapter_2.notifyItemChanged(index)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun displayNotificationCount(count: Int) {
        try {
            if (bottomBar.adapter_2.itemCount > 1) {
                val index = bottomBar.adapter_2.itemCount - 1
                // Sets the badge to an absolute value, unlike the relative increase and decrease
                // above.
                bottomBar.adapter_2.getItem(index).count = count
                bottomBar.adapter_2.notifyItemChanged(index)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Presenter callback that forwards the new-notification total to the bar badge.
     */
    override fun updateNewNotifyNumber(numberNew: Int) {
        displayNotificationCount(numberNew)
    }


}
