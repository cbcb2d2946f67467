/*
 * Shows the home screen's pending policy list and lets the user filter it with three status tabs.
 * The presenter sends each result to loadSucc or loadFail. Each result is split into pending
 * ("W"), rectify ("L") and upload ("K" or "J") lists, and the tab counts and clickability are
 * refreshed. The adapter then gets either the full list or the union of the selected tabs' lists,
 * sorted newest first. Tab clicks add or remove a tab's list from selectedList and are ignored
 * while isLoading is true; loads start on visibility or pull-refresh, at most once per 15 seconds.
 */
package com.evletix.life.tpsl_sdk.main.pending

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.detail.PolicyDetailActivity
import com.evletix.life.tpsl_sdk.main.pending.contract.IPendingPresenter
import com.evletix.life.tpsl_sdk.main.pending.contract.IPendingView
import com.evletix.life.tpsl_sdk.main.pending.contract.PendingPresenter
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.main.ui.SecondTabView
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshAdapter
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshItemDecoration
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview
import com.evletix.life.tpsl_sdk.rectify.RectifyActivity
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import com.evletix.life.tpsl_sdk.upload.UploadActivity
import com.evletix.life.tpsl_sdk.utils.DateUtils
import com.evletix.life.tpsl_sdk.utils.MappingUtils

/** 主页待办界面
 *
 */
class PendingFragment : BaseMVPFragment<IPendingView, IPendingPresenter>(), IPendingView {

    private lateinit var adapter: PullRefreshAdapter
    /**
     * True only while a pull gesture started the load; it hides the loading dialog and tells the
     * result handlers to end the refresh animation.
     */
    private var isRefreshing = false
    /**
     * Set when a request is sent and cleared by loadSucc or loadFail; while it is set, tab clicks
     * do nothing.
     */
    private var isLoading = false
    /**
     * Time of the last request actually sent; starting at zero lets the first load pass the
     * 15-second throttle.
     */
    private var lastRequestTime: Long = 0L
    private lateinit var policyList: ArrayList<PolicyListItem>
    private lateinit var tabList: ArrayList<SecondTabView>
    /**
     * Union of the selected tabs' lists, shown instead of policyList whenever at least one tab is
     * selected.
     */
    private val selectedList = ArrayList<PolicyListItem>()
    /**
     * Rebuilt by initTab on every result; tab tag "W" maps here, "L" to rectifyList, and any other
     * tag to uploadList.
     */
    private lateinit var pendingList: ArrayList<PolicyListItem>
    private lateinit var rectifyList: ArrayList<PolicyListItem>
    private lateinit var uploadList: ArrayList<PolicyListItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pending_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("pending_fragment", "onViewCreated")
        initRv()
        initWidget()
    }

    /** 初始化相关控件
     *
     */
    private fun initWidget() {
        tabList = arrayListOf<SecondTabView>(
                view!!.findViewById(R.id.tab_pending_tpsl),
                view!!.findViewById(R.id.tab_rectification_tpsl),
                view!!.findViewById(R.id.tab_upload_tpsl)
        )
        // The tags double as the recordStatus codes used to pick each tab's list; the upload tab's
        // "K" falls to the else branch, whose list also holds "J" items.
        view!!.findViewById<SecondTabView>(R.id.tab_pending_tpsl).tag = "W"
        view!!.findViewById<SecondTabView>(R.id.tab_rectification_tpsl).tag = "L"
        view!!.findViewById<SecondTabView>(R.id.tab_upload_tpsl).tag = "K"
        tabList.forEach {
            it.isSelected = false
        }
        tabList.forEach { tab ->
            tab.setOnClickListener {
                if (!isLoading) {
                    tab.isSelected = !tab.isSelected
                    if (!tab.isSelected) {
                        // Turning off the last selected tab shows the full list again instead of
                        // an empty selection.
                        if (isAllUnselected()) {
                            selectedList.clear()
                            adapter.setPolicyList(policyList)
                        } else {
                            // Removal matches by equality against the same item objects this tab
                            // added and keeps the remaining order, so no re-sort is needed here.
                            selectedList.removeAll(
                                    when(tab.tag) {

                                        "W" -> pendingList

                                        "L" -> rectifyList

                                        else -> uploadList
                                    }
                            )
                            Log.d("pending_fragment", "size = ${selectedList.size}")
                            adapter.setPolicyList(selectedList)
                        }
                    } else {
                        selectedList.addAll(
                                when(tab.tag){
                                    "W" -> pendingList

                                    "L" -> rectifyList

                                    else -> uploadList
                                }
                        )
                        Log.d("pending_fragment", "size = ${selectedList.size}")
                        // The new tab's items were appended at the end, so the union is re-sorted
                        // to keep the newest first.
                        sortPolicyList()
                        adapter.setPolicyList(selectedList)
                    }
                }
            }
        }
    }

    /** 初始化tab上的件数
     *
     */
    private fun initTab() {
        // All three lists are rebuilt from the latest policyList, so counts from an earlier result
        // never carry over.
        pendingList = ArrayList(policyList.filter { it.recordStatus == "W" })
        rectifyList = ArrayList(policyList.filter { it.recordStatus == "L" })
        uploadList = ArrayList(policyList.filter { it.recordStatus == "K" ||
                it.recordStatus == "J" })
        // A selected tab whose list became empty is turned off; loadSucc relies on this before it
        // checks isAllUnselected.
        tabList.filter { when (it.tag) { "W" -> pendingList; "L" -> rectifyList; else -> uploadList }.isEmpty() }.forEach { it.isSelected = false }
        view!!.findViewById<SecondTabView>(R.id.tab_pending_tpsl)
                .setText("待录${this.getFormattedNum(pendingList.size)}件")
        // A tab with zero items is deselected above and cannot be clicked, so it can never be selected while empty.
        view!!.findViewById<SecondTabView>(R.id.tab_pending_tpsl)
                .setClickable(!pendingList.isEmpty())
        view!!.findViewById<SecondTabView>(R.id.tab_rectification_tpsl)
                .setText("整改${getFormattedNum(rectifyList.size)}件")
        view!!.findViewById<SecondTabView>(R.id.tab_rectification_tpsl)
                .setClickable(!rectifyList.isEmpty())    //设置是否可操作
        view!!.findViewById<SecondTabView>(R.id.tab_upload_tpsl)
                .setText("上传${getFormattedNum(uploadList.size)}件")
        view!!.findViewById<SecondTabView>(R.id.tab_upload_tpsl)
                .setClickable(!uploadList.isEmpty())
    }

    /** 是否未选中任何tab
     *
     */
    private fun isAllUnselected(): Boolean {
        return !tabList.any { it.isSelected }
    }

    /** 初始化RecyclerView相关
     *
     */
    private fun initRv() {
        // initRv runs before initWidget and before any result arrives, because the tab handlers
        // and loadSucc both use adapter.
        adapter = PullRefreshAdapter(context!!, "pending")
        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).setAdapter(adapter)
        adapter.setOnItemClickListener(object: PullRefreshAdapter.OnItemClickListener {
            override fun onItemClick(item: PolicyListItem) {
                Log.d("pending_fragment", "item" + "${policyList.indexOf(item)}" + " is clicked")
                navigate(item)
            }

            // This adapter-driven refresh leaves isRefreshing false, so the loading dialog is
            // shown, unlike the pull gesture registered below.
            override fun onRefresh() {
                loadPolicyList()
            }

            override fun onExit() {
                // The host activity is cast to MainTabActivity; any other host would throw
                // ClassCastException here.
                activity?.let {
                    (it as MainTabActivity).onBackPressed()
                }
            }

        })
        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).setLayoutManager(LinearLayoutManager(context!!))
        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).
                addItemDecoration(PullRefreshItemDecoration(context!!, adapter))
        view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).setOnRefreshListener (object : PullRefreshRecyclerview.OnRefreshListener{
            override fun onRefresh() {
                isRefreshing = true
                loadPolicyList()
            }
        })
    }

    /** 点击事件后的跳转处理
     *
     * @param item 保单列表模块元素
     */
    private fun navigate(item: PolicyListItem) {
        when(item.recordStatus) {

            "W" -> {
                // Clears the isSelected flag on every loaded item, not on the tabs, before the
                // detail screen opens.
                policyList.forEach { policy ->
                    policy.isSelected = false
                }
                startActivity(Intent(context, PolicyDetailActivity::class.java).apply {
                    this.putExtra("applicant", item)
                    this.putExtra("scan_date_time", item.policyDateTime)
                    this.putExtra("applicant_name", item.applicant.name)
                    this.putExtra("applicant_gender", MappingUtils.mapSex(item.applicant.sex))
                    // Sends the other pending items with the same applicant name and removes the
                    // tapped item itself; for example, three pending items for one name send the
                    // other two.
                    this.putParcelableArrayListExtra("applicant_list",
                            ArrayList(pendingList.filter { it.applicant.name == item.applicant.name }
                            ).apply { remove(item) })
                })
            }

            "L" -> {
                startActivity(Intent(context, RectifyActivity::class.java).apply {
                    this.putExtra("policy_num_list", item.policyNos)
                    this.putExtra("contNo", item.contNo)
                    this.putExtra("scan_date_time", item.policyDateTime)
                    this.putExtra("applicant_name", item.applicant.name)
                    this.putExtra("applicant_gender", MappingUtils.mapSex(item.applicant.sex))
                })
            }

            "J", "K" -> {
                // Both "J" and "K" open the upload screen, and the raw status is passed along as
                // "status".
                startActivity(Intent(context, UploadActivity::class.java).apply {
                    this.putExtra("policy_num_list", item.policyNos)
                    this.putExtra("contNo", item.contNo)
                    this.putExtra("record_time", item.recordDateTime)
                    this.putExtra("scan_date_time", item.policyDateTime)
                    this.putExtra("status", item.recordStatus)
                    this.putExtra("device_id", item.deviceId)
                    this.putExtra("from", "pending")
                    this.putExtra("applicant_name", item.applicant.name)
                    this.putExtra("applicant_gender", MappingUtils.mapSex(item.applicant.sex))
                })
            }
        }
    }


    override fun createPresenter(): IPendingPresenter {
        return PendingPresenter(context!!)
    }

    /**
     * Every time the fragment becomes visible it requests a load, and the 15-second throttle still
     * applies.
     */
    override fun onVisible() {
        loadPolicyList()
    }

    override fun onInvisible() {}

    override fun loadSucc(list: ArrayList<PolicyListItem>) {
        policyList = list
        isLoading = false
        initTab()
        // This is checked after initTab, which may have just turned off tabs whose lists are now
        // empty.
        if (isAllUnselected()) {
            adapter.setPolicyList(policyList)
        } else {
            // The selection is rebuilt from the selected tabs because the new result replaced the
            // item objects the old selection held.
            selectedList.clear()
            tabList.forEach { tab ->
                if (tab.isSelected) {
                    selectedList.addAll(
                            when(tab.tag) {

                                "W" -> pendingList

                                "L" -> rectifyList

                                else -> uploadList
                            }
                    )
                }
            }
            sortPolicyList()
            adapter.setPolicyList(selectedList)
        }
        if (isRefreshing) {
            view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

    /**
     * 转换num
     */
    private fun getFormattedNum(num: Int): String {
        // Values of 99 and above are capped, so 98 shows "98" and 99 shows "99+".
        return if (num >= 99) {
            "99+"
        } else {
            num.toString()
        }
    }

    /** 载入保单列表
     *
     */
    private fun loadPolicyList() {
        // A request less than 15000 ms after the last one is dropped; for example, a pull 10 s
        // after a load only ends the refresh animation, and isLoading stays unchanged.
        if ((System.currentTimeMillis() - lastRequestTime) < 15000) {
            operationRestrict()
        } else {
            // The timestamp is updated only when a request is actually sent, so dropped calls do
            // not extend the wait.
            lastRequestTime = System.currentTimeMillis()
            if (!isRefreshing) showLoading("加载中...")
            isLoading = true
            presenter.loadPolicyList()
        }
    }

    /** 操作频繁的封装处理
     *
     */
    private fun operationRestrict() {
        // Without this, a throttled pull would leave the refresh spinner showing.
        if (isRefreshing) {
            view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

    /** 按时间倒序排列已选保单
     *
     */
    private fun sortPolicyList() {
        if (selectedList.size > 1) {
            // Each item's sort time depends on its status: record time for "J" or "K", policy time
            // for "W", and check time otherwise. The non-null assertions require those times to be
            // present for those statuses.
            selectedList.sortWith(Comparator { a, b ->
                val bTime = when(b.recordStatus) {
                    "J", "K" -> DateUtils.date2Timestamp(b.recordDateTime!!)
                    "W" -> DateUtils.date2Timestamp(b.policyDateTime)
                    else -> DateUtils.date2Timestamp(b.checkDateTime!!)
                }
                val aTime = when(a.recordStatus) {
                    "J", "K" -> DateUtils.date2Timestamp(a.recordDateTime!!)
                    "W" -> DateUtils.date2Timestamp(a.policyDateTime)
                    else -> DateUtils.date2Timestamp(a.checkDateTime!!)
                }
                // The arguments are swapped to sort in descending order; a at 100 and b at 200
                // gives a positive result, so b comes first.
                compareValues(bTime, aTime)
            })
        }
    }

    override fun loadFail(exceptionType: Int, errorMessage: String) {
        // Nothing happens if the fragment is no longer added when the failure arrives.
        if (isAdded) {
            // A failure empties the list so the adapter can show the error. initTab then sets
            // every count to zero and makes every tab unclickable.
            policyList = ArrayList()
            adapter.setPolicyList(policyList, exceptionType, errorMessage)
            isLoading = false
            initTab()
            if (isRefreshing) {
                view!!.findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
                isRefreshing = false
            }
        }
    }



}
