/*
 * Pager adapter over a fixed list of BaseFragment pages that is supplied at construction.
 */
package vn.cyretro.taskgov.base

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import vn.cyretro.taskgov.base.fragment.BaseFragment

/**
 * action: adapter for view pager of application
 */
class ViewPagerBaseAdapter(fragmentManager: FragmentManager, listFragment: List<BaseFragment<*>>) : FragmentStatePagerAdapter(fragmentManager) {
    private var fragments: List<BaseFragment<*>> = ArrayList()

    init {
        // The caller's list is kept by reference, so later changes to it show up here, but the
        // pager is not notified of them.
        this.fragments = listFragment
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        Log.d(ViewPagerBaseAdapter::class.java.name, "debug...")
        // A position past the list yields a new empty Fragment instead of throwing.
        return if(position < fragments.size) fragments[position]
        else Fragment()
    }
}
