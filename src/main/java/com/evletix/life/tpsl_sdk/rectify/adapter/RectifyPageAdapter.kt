/*
 * Supplies the two pages of a pager. Position 0 is the check-result fragment, and any other
 * position gives the policy-detail fragment. getCount caps the pages at 2.
 */
package com.evletix.life.tpsl_sdk.rectify.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.evletix.life.tpsl_sdk.rectify.fragment.RectifyCheckResultFragment
import com.evletix.life.tpsl_sdk.rectify.fragment.RectifyPolicyDetailFragment

class RectifyPageAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Builds a new fragment each time it is called; FragmentPagerAdapter calls this only when it
     * holds no fragment for that position.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> RectifyCheckResultFragment()
            else -> RectifyPolicyDetailFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
