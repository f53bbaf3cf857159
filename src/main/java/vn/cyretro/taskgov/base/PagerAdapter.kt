/*
 * Serves pager pages from two parallel lists, fragments and titles. addFragment fills both in
 * pairs, so index i in one list matches index i in the other.
 */
package vn.cyretro.taskgov.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import vn.cyretro.taskgov.utils.GovCommon

class PagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    val fragmentList: ArrayList<Fragment> = ArrayList()
    val titleList: ArrayList<String> = ArrayList()

    fun addFragment(fragment: Fragment, title: String) {
        try {
            fragmentList.add(fragment)
            titleList.add(title)
        }
        catch (e:Exception){
            GovCommon.handleException(e)
        }
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * The title comes from the same index as the fragment, and a position past either list throws.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
     * so pages are rebuilt rather than kept.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
