/*
 * Lazy-loading fragment base that calls onVisible once per created view, the first time the
 * fragment is visible and has a view. It calls onInvisible whenever it is not visible and has a
 * view. Visibility comes from setUserVisibleHint for pager-style use and from onHiddenChanged for
 * show and hide. Each of those, and also onResume, re-checks through load.
 */
package com.evletix.life.tpsl_sdk.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View

abstract class BaseFragment : Fragment() {

    /**
     * Stays false until a view exists, and onViewCreated sets it again, so a recreated view fires
     * onVisible again.
     */
    private var isFirstLoad = false
    /**
     * Defaults to true so a fragment that never gets a hint still loads on its first onResume.
     */
    private var isFragmentVisible = true
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("base_fragment", "onViewCreated")
        isFirstLoad = true
    }

    abstract fun onVisible()
    abstract fun onInvisible()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentVisible = isVisibleToUser
        Log.d("base_fragment", this.javaClass.name + " setUserVisibleHint: " + isVisibleToUser)
        // 这种处理基于该方法会在onViewCreated之前调动的特性
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isFragmentVisible = !hidden
        load()
    }

    override fun onResume() {
        super.onResume()
        Log.d("base_fragment", "onResume")
        load()
    }

    /**
     * 首次可见时回调onVisible，不可见时回调onInvisible
     */
    private fun load() {
        // For example, a true hint arriving before the view exists finds view null and does
        // nothing; after onViewCreated arms the flag, onResume fires onVisible and clears the
        // flag.
        if (isFirstLoad && isFragmentVisible && view != null) {
            Log.d("base_fragment", "getServerTime data time = " + System.currentTimeMillis())
            onVisible()
            isFirstLoad = false
        } else if (!isFragmentVisible && view != null) {
            //相当于onPause的时候
            onInvisible()
        }
    }

}
