/*
 * Shows the finished-policy list in a pull-to-refresh recycler view. The list is requested from
 * the presenter when the fragment becomes visible, on a pull-down, or from the adapter's refresh
 * callback. loadPolicyList lets through at most one request every 15 seconds. The presenter
 * answers through loadSucc or loadFail, which hand the data or an error state to the adapter and
 * stop any pull-down animation. The isRefreshing flag marks a load started by a pull gesture,
 * which gets no loading dialog.
 */
package com.evletix.life.tpsl_sdk.main.finished

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.main.finished.contract.FinishedPresenter
import com.evletix.life.tpsl_sdk.main.finished.contract.IFinishedPresenter
import com.evletix.life.tpsl_sdk.main.finished.contract.IFinishedView
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshAdapter
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshItemDecoration
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import kotlinx.android.synthetic.main.layout_finished_fragment_tpsl.*

class FinishedFragment : BaseMVPFragment<IFinishedView, IFinishedPresenter>(), IFinishedView {

    private lateinit var adapter: PullRefreshAdapter
    // Starting at zero means the first load always passes the 15-second check.
    private var lastRequestTime: Long = 0L
    // True only between a pull-down and its completion; it suppresses the loading dialog and tells
    // later steps to stop the refresh indicator.
    private var isRefreshing: Boolean = false
    private lateinit var policyList: ArrayList<PolicyListItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_finished_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
    }

    private fun initWidget() {
        // Initialize with "finish"
        adapter = PullRefreshAdapter(context!!, "finish")
        with(rv_tpsl) {
            setAdapter(this@FinishedFragment.adapter)
        }
        rv_tpsl.layoutManager = LinearLayoutManager(context!!)
        rv_tpsl.addItemDecoration(PullRefreshItemDecoration(context!!, adapter))

        adapter.setOnItemClickListener(object : PullRefreshAdapter.OnItemClickListener {
            override fun onItemClick(item: PolicyListItem) {
            }

            override fun onRefresh() {
                loadPolicyList()
            }

            override fun onExit() {
                if(activity!=null){
                    (this@FinishedFragment.activity as MainTabActivity).onBackPressed()
                }
            }
        })
        rv_tpsl.setOnRefreshListener(object : PullRefreshRecyclerview.OnRefreshListener {
            override fun onRefresh() {
                isRefreshing = true
                loadPolicyList()
            }
        })
    }

    override fun createPresenter(): IFinishedPresenter = FinishedPresenter(context!!)

    override fun onVisible() = loadPolicyList()
    override fun onInvisible() = Unit
    // Runs when a request is skipped, so a pull-down does not leave the refresh indicator spinning
    // with no response coming.
    private fun operationRestrict() {
        if (isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing = false
        }
    }

    private fun loadPolicyList() {
        //ignore request valid within 15s
        if (System.currentTimeMillis() - lastRequestTime < 15000) {
            // For example, a pull 10 s after the last request gives 10000 < 15000, so only the
            // indicator is stopped and nothing is sent.
            operationRestrict()
            return
        }
        lastRequestTime = System.currentTimeMillis()
        // A pull gesture already shows its own indicator, so the dialog appears only for loads
        // started by visibility or by the adapter.
        if (!isRefreshing)
            showLoading("加载中...")
        presenter.loadPolicyList()
    }

    // Keeps the returned list and hands it to the adapter, then ends the pull animation if one is
    // running.
    override fun loadSucc(list: ArrayList<PolicyListItem>) {
        this.policyList = list
        adapter.setPolicyList(this.policyList)
        if (isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing = false
        }
    }

    override fun loadFail(exceptionType: Int, errorMessage: String) {
        // Returns early once the fragment is detached, leaving isRefreshing as it was.
        if (!isAdded) return
        // An empty list is passed together with the error type and message so the adapter can
        // render the failure instead of stale rows.
        policyList = ArrayList()
        adapter.setPolicyList(policyList, exceptionType, errorMessage)

        if (isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing = false
        }
    }
}
