/*
 * Supplies a two-page pager: position 0 creates a PreviewResultFragment and any other position
 * creates a PolicyDetailFragment. FragmentPagerAdapter calls getItem only when no fragment exists
 * yet for that page.
 */
package com.evletix.life.tpsl_sdk.upload.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.evletix.life.tpsl_sdk.upload.fragment.PolicyDetailFragment
import com.evletix.life.tpsl_sdk.upload.fragment.PreviewResultFragment

class UploadPageAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PreviewResultFragment()
            else -> PolicyDetailFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
