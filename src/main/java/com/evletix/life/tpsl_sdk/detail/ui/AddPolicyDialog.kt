/*
 * Shows a bottom-anchored dialog that lists PolicyListItem entries in a RecyclerView and lets the
 * user pick some or all of them. On confirm, it passes the chosen list to OnConfirmListener and
 * then dismisses. The adapter reports every selection change back through onItemSelect, which
 * keeps selectedList, the select-all icon and the confirm button in step. Instances come from the
 * constructor or from Builder, and Builder needs its context, list and listener set before
 * build().
 */
package com.evletix.life.tpsl_sdk.detail.ui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseDialog
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailDialogAdapter
import com.evletix.life.tpsl_sdk.extensions.setClickState
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import com.evletix.life.tpsl_sdk.utils.DisplayUtils
import kotlinx.android.synthetic.main.layout_policy_detail_dialog_tpsl.*

class AddPolicyDialog(
    private val _context: Context,
    private var policyList: ArrayList<PolicyListItem>,
    private val onConfirmListener: OnConfirmListener
) : BaseDialog(_context) {

    // Starts empty and is then replaced by the list the adapter passes to onItemSelect, so confirm
    // hands over whatever the adapter last reported.
    private var selectedList: ArrayList<PolicyListItem> = arrayListOf()

    private val onClickListener = View.OnClickListener {
        onConfirmListener.onConfirm(selectedList)
        dismiss()
    }

    interface OnConfirmListener{
        fun onConfirm(policyList: ArrayList<PolicyListItem>)
    }

    private lateinit var adapter: PolicyDetailDialogAdapter

    override fun getLayoutResId(): Int = R.layout.layout_policy_detail_dialog_tpsl

    // Sizes the dialog to full width and a 350 dp height, then wires the list, the select-all
    // toggle and the confirm button.
    override fun initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(DisplayUtils.dip2px(context, 350f))
        setGravity(Gravity.BOTTOM)
        setAnim(R.style.anim_bottom_dialog)
        initRv()
        val totalTv: TextView = findViewById(R.id.tv_total_num_tpsl)
        totalTv.text = "全选(${policyList.size}项)"
        val allSelectedIv: ImageView = findViewById(R.id.iv_select_all_tpsl)
        // Flips the icon's selected state and tells the adapter to select or clear every item to
        // match.
        allSelectedIv.setOnClickListener {
            if(!it.isSelected){
                it.isSelected = true
                adapter.setAllSelected(true)
            } else {
                it.isSelected = false
                adapter.setAllSelected(false)
            }
        }
        val confirmTv: TextView = findViewById(R.id.tv_confirm_tpsl)
        confirmTv.setOnClickListener {
            onConfirmListener.onConfirm(selectedList)
            dismiss()
        }
        // The confirm button starts with click state false, and onItemSelect later changes it
        // according to how many items are selected.
        findViewById<TextView>(R.id.tv_confirm_tpsl).setClickState(false)
    }

    private fun initRv(){
        adapter = PolicyDetailDialogAdapter(context)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(context)
        adapter.setPolicyList(policyList)
        adapter.setOnItemSelectedListener(object : PolicyDetailDialogAdapter.OnItemSelectedListener{
            override fun onItemSelect(list: ArrayList<PolicyListItem>) {
                // The select-all icon shows as selected only when every item is picked, for
                // example 3 of 3 gives true and 2 of 3 gives false.
                iv_select_all_tpsl.isSelected = list.size == policyList.size
                selectedList = list
                Log.d("add_policy_dialog", selectedList.size.toString())
                // Confirm is enabled only while at least one item is selected.
                tv_confirm_tpsl.setClickState(selectedList.size != 0)
            }

        })
    }

    // The adapter is lateinit and is assigned in initRv, so calling this before initView has run
    // throws UninitializedPropertyAccessException.
    fun setPolicyList(list: ArrayList<PolicyListItem>){
        this.policyList = list
        val totalTv: TextView = findViewById(R.id.tv_total_num_tpsl)
        totalTv.text = "全选(${policyList.size}项)"
        adapter.setPolicyList(policyList)
    }
    // All three fields are lateinit, so build() throws if any of them was never set.
    class Builder{
        private lateinit var context: Context
        private lateinit var onConfirmListener: OnConfirmListener
        private lateinit var policyList: ArrayList<PolicyListItem>

        fun setContext(context: Context): Builder{
            this.context = context
            return this
        }

        fun setPolicyList(list: ArrayList<PolicyListItem>): Builder{
            this.policyList = list
            return this
        }

        fun setOnConfirmListener(listener: OnConfirmListener): Builder{
            this.onConfirmListener = listener
            return this
        }

        fun build(): AddPolicyDialog{
            return AddPolicyDialog(context, policyList, onConfirmListener)
        }
    }
}
