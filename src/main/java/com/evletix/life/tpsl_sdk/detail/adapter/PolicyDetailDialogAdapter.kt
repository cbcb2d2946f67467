/*
 * Runs a selection dialog list with a header row that shows a fixed styled hint, followed by one
 * row per PolicyListItem with a toggle icon. Each item's isSelected flag is tracked alongside
 * selectedPolicyList. Tapping a row and calling setAllSelected both update both, then pass the
 * whole selected list to OnItemSelectedListener. setPolicyList starts an empty selection. The
 * listener must be set before any tap or any setAllSelected call.
 */
package com.evletix.life.tpsl_sdk.detail.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

class PolicyDetailDialogAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * onCreateViewHolder treats every type other than TYPE_ITEM as the header.
         */
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }

    private var policyList: ArrayList<PolicyListItem>? = null
    fun setPolicyList(list: ArrayList<PolicyListItem>) {
        policyList = list
        // The earlier selection is dropped, but the new items keep whatever isSelected values they
        // came with.
        selectedPolicyList = arrayListOf<PolicyListItem>()
        notifyDataSetChanged()
    }

    /**
     * For example, with 5 items, true reports a list of all 5 and false reports an empty list.
     * Both cases redraw every row.
     */
    fun setAllSelected(allSelected: Boolean) {
        policyList?.forEach {
            it.isSelected = allSelected
        }

        selectedPolicyList.clear()
        if (allSelected) {
            selectedPolicyList.addAll(policyList!!)
        }

        // The listener gets the adapter's own list instance each time, not a snapshot.
        onItemSelectedListener.onItemSelect(selectedPolicyList)
        notifyDataSetChanged()
    }

    /**
     * Its order follows the order of taps, or the list order after setAllSelected(true).
     */
    private var selectedPolicyList = arrayListOf<PolicyListItem>()

    private lateinit var onItemSelectedListener: OnItemSelectedListener
    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.onItemSelectedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val item = LayoutInflater.from(context).inflate(R.layout.layout_policy_detail_dialog_item_tpsl, parent, false)
                PolicyDetailDialogHolder(item)
            }
            else -> {
                val header = LayoutInflater.from(context).inflate(R.layout.layout_add_policy_dialog_header_tpsl, parent, false)
                HeaderHolder(header)
            }
        }
    }

    override fun getItemCount(): Int {
        return policyList?.size?.plus(1) ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PolicyDetailDialogHolder -> {
                val data = policyList!![position-1]
                holder.bind(data)

                holder.ivIcon.setOnClickListener {
                    // The icon's selected state is flipped and copied onto the item. Each tap
                    // therefore adds the item to the selection or removes it.
                    it.isSelected = !it.isSelected
                    data.isSelected = it.isSelected
                    if (it.isSelected) {
                        selectedPolicyList.add(data)
                    } else {
                        selectedPolicyList.remove(data)
                    }
                    onItemSelectedListener.onItemSelect(selectedPolicyList)
                }
            }

            is HeaderHolder -> {
                holder.bind()
            }
        }
    }

    inner class HeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tvContent = view.findViewById<TextView>(R.id.tv_content_tpsl)

        fun bind() {
            // Html.fromHtml turns the fixed markup into colored spans for the hint.
            val hint = Html.fromHtml("请选择需要<font color='#FF4100'>合并录制</font><font color='#333333'>的投保单</font>")
            tvContent.text = hint
        }
    }

    /**
     * Called after every selection change with the current selection list.
     */
    interface  OnItemSelectedListener{
        fun onItemSelect(list: ArrayList<PolicyListItem>)
    }
}
