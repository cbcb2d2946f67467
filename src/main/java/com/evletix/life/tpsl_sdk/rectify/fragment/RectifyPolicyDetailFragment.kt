/*
 * Page that lists policy details for the policy numbers held by the host RectifyActivity. onAttach
 * reads policyNumList, and onViewCreated builds the list and asks the presenter to load. On
 * success, the header is built from the first item's applicant. Each item is then given a fresh
 * map keyed by the distinct insured persons across its products, with null values, and the list
 * goes to the adapter. A failed load changes nothing on screen.
 */
package com.evletix.life.tpsl_sdk.rectify.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailAdapter
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailItemDecoration
import com.evletix.life.tpsl_sdk.rectify.RectifyActivity
import com.evletix.life.tpsl_sdk.rectify.fragment.contract.RectifyPolicyDetailContract.IRectifyPolicyDetailPresenter
import com.evletix.life.tpsl_sdk.rectify.fragment.contract.RectifyPolicyDetailContract.IRectifyPolicyDetailView
import com.evletix.life.tpsl_sdk.rectify.fragment.contract.RectifyPolicyDetailPresenter
import com.evletix.life.tpsl_sdk.service.model.Insured
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import kotlinx.android.synthetic.main.layout_policy_detail_fragment_tpsl.*

class RectifyPolicyDetailFragment : BaseMVPFragment<IRectifyPolicyDetailView, IRectifyPolicyDetailPresenter>()
        , IRectifyPolicyDetailView {

    private lateinit var policyNumList: String
    private lateinit var adapter: PolicyDetailAdapter

    override fun createPresenter(): IRectifyPolicyDetailPresenter {
        return RectifyPolicyDetailPresenter()
    }

    // The cast throws if the host is not a RectifyActivity.
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        policyNumList = (activity as RectifyActivity).policyNumList
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_policy_detail_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
        // Runs after initWidget so that adapter is set before loadSucc can use it.
        loadPolicyDetail()
    }

    private fun initWidget() {
        adapter = PolicyDetailAdapter(context!!, false)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(rv_tpsl.context)
        rv_tpsl.addItemDecoration(PolicyDetailItemDecoration(adapter, context!!))
    }

    private fun loadPolicyDetail() {
        presenter.loadPolicyDetail(policyNumList)
    }

    override fun onVisible() {

    }

    override fun onInvisible() {

    }

    override fun loadSucc(list: ArrayList<PolicyDetailItem>) {
        // Only the first item supplies the applicant, so the list needs at least one item.
        val applicant = list[0].content.applicant
        val headerItem = PolicyDetailAdapter.HeaderItem(applicant)
        adapter.setHeaderItem(headerItem, true)
        // One set is reused and cleared per item; it drops duplicates by Insured's equals and
        // hashCode, so two products with equal insured values give one key.
        val insuredSet = HashSet<Insured>()
        for (policyDetailItem in list) {
            insuredSet.clear()
            for (product in policyDetailItem.content.products) {
                insuredSet.add(product.insured)
            }
            // Replaces any earlier map on the item; every key starts with a null value.
            policyDetailItem.map = HashMap()
            for (insured in insuredSet) {
                policyDetailItem.map!![insured] = null
            }
        }
        adapter.setPolicyList(list)
    }

    override fun loadFail() {

    }

}
