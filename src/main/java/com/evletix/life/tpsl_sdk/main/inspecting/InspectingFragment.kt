/*
 * Shows policy list items in a pull-to-refresh recycler and asks the presenter to load them. A
 * load starts when the fragment becomes visible, on a pull-down, or from the adapter's own refresh
 * callback. Requests closer together than 15 seconds are dropped. The isRefreshing flag records
 * whether a pull gesture is pending, so its spinner is closed on throttling, success or failure.
 * The presenter reports results back through loadSucc or loadFail.
 */
package com.evletix.life.tpsl_sdk.main.inspecting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.main.inspecting.contract.IInspectingPresenter
import com.evletix.life.tpsl_sdk.main.inspecting.contract.IInspectingView
import com.evletix.life.tpsl_sdk.main.inspecting.contract.InspectingPresenter
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshAdapter
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshItemDecoration
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

class InspectingFragment : BaseMVPFragment<IInspectingView, IInspectingPresenter>(), IInspectingView {

    /**
     * Set only by the pull listener and cleared when the spinner is completed; while true, no
     * loading dialog is shown.
     */
    private var isRefreshing = false

    private lateinit var adapter: PullRefreshAdapter

    /**
     * Starts at 0, so the first load always passes the 15-second check.
     */
    private var lastRequestTime = 0L

    /**
     * Assigned only in loadSucc or loadFail, each time replacing the previous list.
     */
    private lateinit var policyList : ArrayList<PolicyListItem>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_inspecting_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
    }

    private fun initWidget() {

        adapter = PullRefreshAdapter(context!!, "inspecting")

        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).setAdapter(adapter)
        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).layoutManager = LinearLayoutManager(context!!)
        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).addItemDecoration(
            PullRefreshItemDecoration(context!!, adapter)
        )

        adapter.setOnItemClickListener(object : PullRefreshAdapter.OnItemClickListener {

            override fun onItemClick(item: PolicyListItem) {
            }

            // Unlike a pull, this path leaves isRefreshing false, so loadPolicyList shows the
            // loading dialog.
            override fun onRefresh() {
                loadPolicyList()
            }

            // Assumes the host activity is a MainTabActivity when one is attached.
            override fun onExit() {
                if (activity != null) {
                    (activity as MainTabActivity).onBackPressed()
                }
            }
        })

        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).setOnRefreshListener(object : PullRefreshRecyclerview.OnRefreshListener {
            override fun onRefresh() {
                isRefreshing = true
                loadPolicyList()
            }
        })

    }

    override fun createPresenter(): IInspectingPresenter {
        return InspectingPresenter(context!!)
    }

    /**
     * Closes a pending pull spinner when a request is throttled. For example, a load at t=0
     * followed by a pull at t=10s gives 10000 < 15000, so no request is sent.
     */
    private fun operationRestrict() {
        if (isRefreshing) {
            view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

    private fun loadPolicyList() {
        // At most one request every 15 seconds; otherwise just end the refresh
        if (System.currentTimeMillis() - lastRequestTime < 15000) {
            operationRestrict()
        } else {
            // The timestamp is taken before the request, so a failed request still blocks retries
            // for 15 seconds.
            lastRequestTime = System.currentTimeMillis()
            if (!isRefreshing) {
                showLoading("加载中...")
            }
            presenter.loadPolicyList()
        }
    }


    override fun onVisible() {
        loadPolicyList()
    }

    override fun onInvisible() {
    }

    /**
     * Unlike loadFail, this has no isAdded check before touching the adapter and view.
     */
    override fun loadSucc(list: ArrayList<PolicyListItem>) {
        policyList = list
        adapter.setPolicyList(policyList)
        if (isRefreshing) {
            view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

    override fun loadFail(exceptionType: Int, errorMessage: String) {
        if (isAdded) {
            // On failure the list is emptied, and the error code and message go to the adapter.
            policyList = arrayListOf<PolicyListItem>()
            adapter.setPolicyList(policyList, exceptionType, errorMessage)
            if (isRefreshing) {
                view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
                isRefreshing = false
            }
        }
    }

}
