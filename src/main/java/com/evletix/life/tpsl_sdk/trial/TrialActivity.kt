/*
 * Shows a list of trial policies loaded by a presenter and opens a detail screen for the one
 * tapped. onCreate sets up the toolbar and list first, then asks the presenter to load. The
 * presenter reports back through loadTrialPolicySucc or loadTrialPolicyFail. The success callback
 * stores the list that the click handler later filters. The adapter has no rows until that list is
 * set, so a tap can only follow a successful load.
 */
package com.evletix.life.tpsl_sdk.trial

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPActivity
import com.evletix.life.tpsl_sdk.detail.PolicyDetailActivity
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import com.evletix.life.tpsl_sdk.trial.adapter.TrialAdapter
import com.evletix.life.tpsl_sdk.trial.adapter.TrialItemDecoration
import com.evletix.life.tpsl_sdk.trial.contract.ITrialPresenter
import com.evletix.life.tpsl_sdk.trial.contract.ITrialView
import com.evletix.life.tpsl_sdk.trial.contract.TrialPresenter
import kotlinx.android.synthetic.main.layout_trial_activity_tpsl.*

/**
 * 试录Activity
 *
 */
class TrialActivity : BaseMVPActivity<ITrialView, ITrialPresenter>(), ITrialView {

    private lateinit var adapter: TrialAdapter
    // Assigned only in loadTrialPolicySucc; the item click handler reads it, so it must be set
    // before any row exists.
    private lateinit var policyList:ArrayList<PolicyListItem>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_trial_activity_tpsl)

        // The adapter is created here, before loading starts, so the success callback always finds
        // it initialized.
        initWidget()

        presenter.loadTrialPolicy()
    }

    override fun createPresenter(): ITrialPresenter {
        return TrialPresenter(this)
    }

    private fun initWidget() {
        initToolbar()
        initRv()

        // fromHtml renders the font tag, so the second clause of the notice is shown in the given
        // color.
        tv_content_tpsl.text = Html.fromHtml("请选择您要试录的投保单，试录投保单<font color='#FF4100'>不投递质检</font>")
    }

    private fun initToolbar() {
        iv_back_tpsl.setOnClickListener { onBackPressed() }
        iv_center_tpsl.visibility = View.GONE
        iv_right_tpsl.visibility = View.GONE
        tv_title_tpsl.visibility = View.VISIBLE
        tv_title_tpsl.text = "新手试录"
    }

    private fun initRv() {
        adapter = TrialAdapter(this)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(this)
        rv_tpsl.addItemDecoration(TrialItemDecoration(this))
        adapter.setOnItemClickListener(object : TrialAdapter.OnItemClickListener {
            override fun onItemClick(item: PolicyListItem) {

                // Sends the tapped item, the other items whose applicant has the same name, and a
                // "trial" origin marker; for [A1, A2, B1] with A1 tapped, applicant_list is [A2].
                startActivity(
                        Intent(this@TrialActivity, PolicyDetailActivity::class.java)
                                .putExtra("applicant", item)
                                .putParcelableArrayListExtra("applicant_list", ArrayList(policyList.filter { it.applicant.name == item.applicant.name }).apply { remove(item) })
                                .putExtra("from", "trial")
                )
            }
        })
    }

    override fun loadTrialPolicySucc(list: ArrayList<PolicyListItem>) {
        policyList = list
        // Clears isSelected on every item; the adapter receives this same list instance, so it
        // shows the cleared state.
        policyList.forEach { it.isSelected = false }
        adapter.setPolicyList(list)
        // An empty list hides the hint view, while the adapter shows its single empty-page row.
        if (list.isEmpty()) {
            ll_hint_tpsl.visibility = View.GONE
        }
    }

    override fun loadTrialPolicyFail(message: String) {
        // On failure only the message is shown; any earlier list stays in place.
        showMessage(message)
    }
}
