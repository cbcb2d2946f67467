/*
 * This fragment shows the policy details for the host UploadActivity and reports the people
 * involved back to it. onAttach reads the policy numbers from the host, then onViewCreated builds
 * the list widget and asks the presenter to load details for those numbers. When the load
 * succeeds, the first policy's applicant becomes the header. Each policy gets a map whose keys are
 * its distinct insured people. From these the fragment builds a role list and passes it to the
 * host through OnObtainRoleListener. The lateinit fields depend on that order: attach first, then
 * view creation, then the load callback.
 */
package com.evletix.life.tpsl_sdk.upload.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.detail.RoleEntity
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailAdapter
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailItemDecoration
import com.evletix.life.tpsl_sdk.service.model.Insured
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import com.evletix.life.tpsl_sdk.upload.UploadActivity
import com.evletix.life.tpsl_sdk.upload.fragment.contract.IUploadPolicyDetailPresenter
import com.evletix.life.tpsl_sdk.upload.fragment.contract.IUploadPolicyDetailView
import com.evletix.life.tpsl_sdk.upload.fragment.contract.UploadPolicyDetailPresenter

import kotlinx.android.synthetic.main.layout_policy_detail_fragment_tpsl.*

class PolicyDetailFragment :
    BaseMVPFragment<IUploadPolicyDetailView, IUploadPolicyDetailPresenter>(),
    IUploadPolicyDetailView {

    // Taken from the host in onAttach and passed to the presenter as one string, unchanged.
    private lateinit var policyNumList: String

    private lateinit var adapter: PolicyDetailAdapter

    private lateinit var onObtainRoleListener: OnObtainRoleListener

    // The cast makes the host both the source of data and the listener, so the host must be an
    // UploadActivity; any other activity makes the cast throw.
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        policyNumList = (activity as UploadActivity).policyNumList
        onObtainRoleListener = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_policy_detail_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
        // initWidget runs first because loadSucc writes into adapter, which is lateinit.
        loadPolicyDetail()
    }

    private fun initWidget() {
        adapter = PolicyDetailAdapter(context!!, false)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(rv_tpsl.context!!)
        rv_tpsl.addItemDecoration(PolicyDetailItemDecoration(adapter, context!!))
    }

    private fun loadPolicyDetail() {
        presenter.loadPolicyDetail(policyNumList)
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

    override fun createPresenter(): IUploadPolicyDetailPresenter = UploadPolicyDetailPresenter()

    // Assumes a non-empty list, since list[0] gives both the header applicant and the applicant
    // role; an empty list throws IndexOutOfBoundsException.
    override fun loadSucc(list: ArrayList<PolicyDetailItem>) {
        // HeaderItem加载
        val applicant = list[0].content.applicant
        val headerItem = PolicyDetailAdapter.HeaderItem(applicant)
        adapter.setHeaderItem(headerItem, true)

        // One set is reused and cleared for each policy, so duplicates merge only within a policy.
        // For example, products insured A, A, B give the map {A: null, B: null}, as far as Insured
        // equality treats the repeats as the same.
        val insuredSet = HashSet<Insured>()
        // Content加载
        list.forEach {
            // 清除set
            insuredSet.clear()
            it.content.products.forEach { product ->
                insuredSet.add(product.insured)
            }
            // Each item's map is replaced with one keyed by insured person with null values; the
            // role loop below relies on it being non-null.
            it.map = HashMap()
            insuredSet.forEach { insuredItem ->
                it.map!![insuredItem] = null
            }
        }

        adapter.setPolicyList(list)

        // The applicant comes first with code 2, then each insured id gets code 3. For example,
        // maps {A, B} and {B} give [2 applicant, 3 A, 3 B] if RoleEntity compares by value; the
        // set's order is unspecified.
        val roles = ArrayList<RoleEntity>()
        roles.add(RoleEntity(2, list[0].content.applicant.idNo))
        val insuredRoles = HashSet<RoleEntity>()
        list.forEach {
            it.map!!.forEach { entry ->
                insuredRoles.add(RoleEntity(3, entry.key.idNo))
            }
        }

        roles.addAll(insuredRoles)

        onObtainRoleListener.onObtainRole(roles)
    }

    // On failure the list stays empty and the host receives no roles.
    override fun loadFail() {
    }

    interface OnObtainRoleListener {

        fun onObtainRole(list: ArrayList<RoleEntity>)
    }
}
