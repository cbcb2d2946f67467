/*
 * Feeds a view pager three fixed fragments, in the order pending, inspecting and finished. All
 * three are created once, when the adapter is built, and are looked up by page index.
 */
package com.evletix.life.tpsl_sdk.main.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.main.finished.FinishedFragment
import com.evletix.life.tpsl_sdk.main.inspecting.InspectingFragment
import com.evletix.life.tpsl_sdk.main.pending.PendingFragment

class MainTabAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * List order fixes the page positions 0 to 2, and getItem hands back these same instances
     * rather than creating new ones.
     */
    private val fragmentList: ArrayList<BaseMVPFragment<out BaseView, *>> =
        arrayListOf(
                PendingFragment(),
                InspectingFragment(),
                FinishedFragment()
        )

    override fun getItem(position: Int): Fragment {
        // A position outside 0..2 throws IndexOutOfBoundsException.
        return fragmentList[position]
    }

    override fun getCount(): Int = fragmentList.size
}
