/*
 * Supplies a view pager with one calendar detail page per boss entry in titles, plus a custom tab
 * view for each page. The page count, page titles and tab contents all come from titles, so a
 * caller who changes titles must refresh the pager for the counts and tabs to match. The fragment
 * list passed in is stored, but the paging methods do not read it. Each page fragment receives the
 * same isHashAdmin flag.
 */
package vn.cyretro.taskgov.ui.main.calendar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.ui.main.calendar.pager.CalendarDetailPagerFragment

class CalendarViewPagerAdapter(
    val context: Context,
    fragmentManager: FragmentManager,
    listFragment: ArrayList<Fragment>,
    var titles: ArrayList<BossEntity>,
    var isHashAdmin: Boolean = false
) : FragmentStatePagerAdapter(fragmentManager) {
    private var mFragments: List<Fragment> = ArrayList()
    init {
        mFragments = listFragment
    }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * A position past the end of titles returns a bare Fragment instead of throwing.
     */
    override fun getItem(position: Int): Fragment {
        val boss = if (position < titles.size) titles[position] else return Fragment()
        return CalendarDetailPagerFragment.newInstance(boss, isHashAdmin)
    }

    /**
     * Prefers a non-empty job title, then a non-empty organization unit name, and otherwise
     * returns an empty string. For example, a null job title with unit name "A" gives "A". A bad
     * index is caught and also gives the empty string.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        try {
            if (titles[position].jobTitleName != null && titles[position].jobTitleName?.length!!>0) {
                return titles[position].jobTitleName
            }
            if (titles[position].organizationUnitName != null && titles[position].organizationUnitName?.length!!>0) {
                return titles[position].organizationUnitName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    var views: MutableList<View> = ArrayList()

    /**
     * Inflates a fresh tab, styles it as selected or unselected, and appends it to views on every
     * call. Unlike getPageTitle, reading fullName here throws on an out-of-range position.
     */
    fun getTabView(position: Int, isSelected: Boolean): View {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_tab_calendar_view_pager, null)

        if (isSelected) {
            view.findViewById<LinearLayout>(R.id.llTabCalendar)
                .setBackgroundResource(R.drawable.bg_blue_radius_tab)
            view.findViewById<TextView>(R.id.tvTextHeader).setTextColor(context.resources.getColor(R.color.white))
            view.findViewById<TextView>(R.id.tvTextName).setTextColor(context.resources.getColor(R.color.white))
        } else {
            view.findViewById<LinearLayout>(R.id.llTabCalendar)
                .setBackgroundResource(R.drawable.bg_white_radius_tab)
            view.findViewById<TextView>(R.id.tvTextHeader)
                .setTextColor(context.resources.getColor(R.color.textUnSelectItem))
            view.findViewById<TextView>(R.id.tvTextName).setTextColor(context.resources.getColor(R.color.black))
        }
        view.findViewById<TextView>(R.id.tvTextHeader).text = getPageTitle(position)
        view.findViewById<TextView>(R.id.tvTextName).text =titles[position].fullName
        // Hides the header line when the page title is empty.
        view.findViewById<TextView>(R.id.tvTextHeader).isVisible = getPageTitle(position)?.isNotEmpty() == true
        views.add(view)
        return view
    }


}
